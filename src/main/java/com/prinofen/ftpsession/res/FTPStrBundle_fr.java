/*
 * Supplies French messages for FTP session outcomes, keyed by three-digit code strings, for
 * French-language locales such as fr_FR or fr_BE. The 500 to 553 rows explain failure replies; for
 * example, "530" means no open session, and "550" and "553" share one text. The 600 to 629 rows
 * report local failures such as an unknown server, a channel that cannot be created or a read that
 * timed out.
 */
package com.prinofen.ftpsession.res;

import java.util.ListResourceBundle;

/**
 * Implements the Bundle for the FTP exchanged status messages.
 */
public class FTPStrBundle_fr extends ListResourceBundle {
    /**
    * Contents
    */

    static final Object[][] contents = {
    	    {"500","Erreur de syntaxe, commande non reconnue"},
    	    {"501","Erreur de syntaxe dans les param\ufffdtres ou les arguments"},
    	    {"502","Commande non prise en charge"},
    	    {"503","S\ufffdquence de commandes incorrecte"},
    	    {"504","La commande n'est pas prise en charge pour ce param\ufffdtre"},
    	    {"530","Pas de session ouverte"},
    	    {"532","Un compte est requis pour le stockage de fichiers"},
    	    {"550","L'op\ufffdration demand\ufffde n'a pas \ufffdt\ufffd ex\ufffdcut\ufffde"},
    	    {"551","L'op\ufffdration demand\ufffde a \ufffdt\ufffd abandonn\ufffde : type de page inconnu"},
    	    {"552","L'op\ufffdration sur fichier a \ufffdt\ufffd abandonn\ufffde"},
    	    {"553","L'op\ufffdration demand\ufffde n'a pas \ufffdt\ufffd ex\ufffdcut\ufffde"},
    	    {"600","Serveur inconnu"},
    	    {"601","D\ufffdfaut de connexion avec le serveur"},
    	    {"602","D\ufffdfaut de configuration des canaux avec le serveur"},
    	    {"603","\ufffdchec de la commande.  Impossible de lire"},
    	    {"604","\ufffdchec de la commande.  Format incorrect"},
    	    {"605","\ufffdchec de la commande.  L'index de la cha\ufffdne est hors limites."},
    	    {"606","Code de r\ufffdponse non valide"},
    	    {"607","Il faut entrer un nom d'utilisateur"},
    	    {"608","V\ufffdrifier le nom de l'utilisateur"},
    	    {"609","\ufffdchec de communication"},
    	    {"610","\ufffdchec de la commande PWD"},
    	    {"611","\ufffdchec de la suppression de la liste de fichiers"},
    	    {"612","Impossible de supprimer le r\ufffdpertoire"},
    	    {"613","Impossible de cr\ufffder le r\ufffdpertoire"},
    	    {"614","Impossible de modifier le r\ufffdpertoire"},
    	    {"615","Impossible de changer le mode de transfert"},
    	    {"617","Impossible de supprimer le fichier"},
    	    {"618","Impossible d'ouvrir la connexion des donn\ufffdes "},
    	    {"619","\ufffdchec de la commande utilisateur"},
    	    {"620","R\ufffdponse \ufffd la fermeture de la connexion des donn\ufffdes attendue du serveur"},
    	    {"621","Impossible de cr\ufffder un canal d'entr\ufffde"},
    	    {"622","Impossible de cr\ufffder un canal de sortie"},
    	    {"623","\ufffdchec de la commande de suppression de fichier"},
    	    {"624","Impossible de cr\ufffder une connexion serveur"},
    	    {"625","Impossible de cr\ufffder un canal"},
    	    {"626","Impossible de fermer la connexion serveur"},
    	    {"627","D\ufffdpassement du d\ufffdlai d'attente de la demande de lecture.  V\ufffdrifiez le mat\ufffdriel et le protocole"},
    	    {"628","\ufffdchec de la commande litt\ufffdrale"},
    	    {"629","Impossible de renommer le fichier"}
    };

    /**
     * The array is handed to ListResourceBundle, which reads it once and keeps its own table. A
     * lookup such as getString("629") runs against that table. A key with no row, such as "616",
     * continues to the parent bundle and ends in MissingResourceException if none has it.
     */
    public Object[][] getContents() {
        // No copy is made; every caller sees the one static array.
        return contents;
    }

}
