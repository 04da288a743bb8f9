/*
 * Supplies the French messages for the status codes, with the "Erreur {0}" fallback pattern under
 * "defStatusMsg". It is chosen for French-language locales such as fr_FR or fr_CA and is chained
 * to the base bundle, whose English text appears for any key missing here. Only "defStatusMsg"
 * contains a {0} placeholder; the other rows are fixed text with nothing to substitute.
 */
package com.prinofen.factorycast.comm.xbf.res;

import java.util.ListResourceBundle;

/**
 * Implements the Bundle for the status object code encoding.
 */
public class StatusStrBundle_fr extends ListResourceBundle {
    /**
    * Contents
    */

    static private final Object[][] strings = {
        {"defStatusMsg","Erreur {0}"},	
        {"1","L'objet est accessible seulement en lecture"},
        {"2","L'objet est en dehors des limites admissibles"},
        {"3","Le nombre de bits \u00e0 lire n'est pas multiple de 8"},
        {"4","L'objet PLC n'existe pas"},
        {"5","D\u00e9passement de la m\u00e9moire tampon de r\u00e9ponse"},
        {"6","Valeur non valide \u00e0 l'\u00e9criture"},                      
        {"7","Acc\u00e8s ill\u00e9gal d'objet"},
        {"8","Acc\u00e8s temporairement refus\u00e9"},
        {"9","Demande d'un nombre nul d'objets"},

        {"102","Erreur d'\u00e9change"},                            
        {"104","Objet inaccessible"},
        {"106","Objet inaccessible au module TOR "},
        {"107","Un autre \u00e9change est en cours"},
        {"108","L'objet n'existe pas"},
        {"109","Erreur de lecture"},
        {"111","La sauvegarde n'est pas autoris\u00e9e"},

        {"501","Les ressources du processeur sont insuffisantes"},
        {"502","Les ressources de la ligne sont insuffisantes"},
        {"504","Erreur sur la ligne"},
        {"505","Longueur incorrecte"},
        {"506","Erreur de la voie de communication"},
        {"507","Adresse non valide"},
        {"508","Erreur de l'application"},

        {"511","Ressource de syst\u00e8me absente"},
        {"514","Destination absente"},
        {"515","Erreur de routage ou canal non configur\u00e9"},

        {"517","Format d'adresse non support\u00e9"},
        {"518","Ressources \u00e0 la destination sont presque \u00e9puis\u00e9es"},

        {"520","Connexion non valide"},
        {"521","Ressources de la voie locale presque \u00e9puis\u00e9es"},
        {"522","Acc\u00e8s non autoris\u00e9"},
        {"523","Mauvaise configuration du r\u00e9seau"},

        {"0","OK"},
    };

    /**
     * ListResourceBundle reads this table once per bundle instance and then serves lookups from
     * its own hash table. A key such as "518" is therefore found the same way whatever its row
     * position.
     */
    @Override
	public Object[][] getContents() {
        // The array is returned as is and is shared by all instances.
        return strings;
    }
}
