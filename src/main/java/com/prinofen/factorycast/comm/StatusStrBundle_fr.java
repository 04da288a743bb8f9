/*
 * Supplies French texts for the status codes; ResourceBundle.getBundle picks it for locales whose
 * language is French. It uses the same decimal-string keys as the base bundle. Any key missing
 * here is looked up in the base bundle through the parent chain.
 */
package com.prinofen.factorycast.comm;

import java.util.ListResourceBundle;

public class StatusStrBundle_fr extends ListResourceBundle
{

public StatusStrBundle_fr()
{
}

public Object[][] getContents()
{
    return strings;
}

/**
 * Octal escapes keep the source plain ASCII. The default pattern keeps the {0} placeholder that
 * StatusMessages fills with the code. A new code added without a French entry shows the base
 * bundle's text to French users.
 */
private static final Object strings[][] = {
    {
        "defStatusMsg", "Erreur {0}"
    }, {
        "1", "L'objet est accessible seulement en lecture"
    }, {
        "2", "L'objet est en dehors des limites admissibles"
    }, {
        "3", "Le nombre de bits \340 lire n'est pas multiple de 8"
    }, {
        "4", "L'objet PL7 n'existe pas"
    }, {
        "5", "D\351passement de la m\351moire tampon de r\351ponse"
    }, {
        "6", "Valeur non valide \340 l'\351criture"
    }, {
        "7", "Acc\350s ill\351gal d'objet"
    }, {
        "8", "Acc\350s temporairement refus\351"
    }, {
        "9", "Demande d'un nombre nul d'objets"
    }, {
        "102", "Erreur d'\351change"
    }, {
        "104", "Objet inaccessible"
    }, {
        "106", "Objet inaccessible au module TOR "
    }, {
        "107", "Un autre \351change est en cours"
    }, {
        "108", "L'objet n'existe pas"
    }, {
        "109", "Erreur de lecture"
    }, {
        "111", "La sauvegarde n'est pas autoris\351e"
    }, {
        "501", "Les ressources du processeur sont insuffisantes"
    }, {
        "502", "Les ressources de la ligne sont insuffisantes"
    }, {
        "504", "Erreur sur la ligne"
    }, {
        "505", "Longueur incorrecte"
    }, {
        "506", "Erreur de la voie de communication"
    }, {
        "507", "Adresse non valide"
    }, {
        "508", "Erreur de l'application"
    }, {
        "511", "Ressource de syst\350me absente"
    }, {
        "514", "Destination absente"
    }, {
        "515", "Erreur de routage ou canal non configur\351"
    }, {
        "517", "Format d'adresse non support\351"
    }, {
        "518", "Ressources \340 la destination sont presque \351puis\351es"
    }, {
        "520", "Connexion non valide"
    }, {
        "521", "Ressources de la voie locale presque \351puis\351es"
    }, {
        "522", "Acc\350s non autoris\351"
    }, {
        "523", "Mauvaise configuration du r\351seau"
    }, {
        "0", "OK"
    }
};
}
