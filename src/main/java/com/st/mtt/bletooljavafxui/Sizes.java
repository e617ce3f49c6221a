package com.st.mtt.bletooljavafxui;

import javafx.geometry.Insets;

/**
 * Display size presets. Each preset is roughly double the previous one: nodes, logo and nickname
 * padding all scale about 2x from SMALL to MEDIUM to LARGE. Font size and info area do not scale
 * exactly.
 */
public enum Sizes {

    SMALL("Small", 55.0, 40.0, 25.0, 10.0, 2.5, 18.0, 22.0, 6.0, new Insets(3,0,0,0)),
    MEDIUM("Medium", 110.0, 80.0, 62.0, 18.0, 5.0, 37.0, 45.0, 12.0, new Insets(6,0,0,0)),
    LARGE("Large", 220.0, 160.0, 136.0, 24.0, 10.0, 74.0, 90.0, 24.0, new Insets(12,0,0,0));
    
    private String name; // Nom (small, medium ou large)
    private double nodeWidth;  // Largeur d'un noeud
    /**
     * Covers both the circle and the info area, so infoAreaHeight must stay below this value.
     */
    private double nodeHeight; // Hauteur d'un noeud (hauteur du cercle + hauteur de la zone)
    private double infoAreaHeight; // Hauteur de la zone d'affichage en bas
    private double fontSize; // Taille de la police
    private double borderMargin; // Zone utilisée pour le bord
    private double logoHeight; // hauteur du logo
    private double logoWidth; // largeur du logo
    private double logoMargin; // marge du logo
    private Insets nickNamePadd; 

    
    Sizes(String n, double nW, double nH, double iH, double fS, double m, double logoH, double logoW, double logoM, Insets pad) {
        name = n;
        nodeWidth = nW;
        nodeHeight = nH;
        infoAreaHeight = iH;
        fontSize = fS;
        borderMargin = m;
        logoHeight = logoH;
        logoWidth = logoW;
        logoMargin = logoM;
        nickNamePadd = pad;
    }
    
    public String getName() {
        return this.name;
    }

    public Insets getNickNamePadd() 
    {
    	return this.nickNamePadd;
    }
    public double getNodeWidth() {
        return this.nodeWidth;
    }
    
    public double getNodeHeight() {
        return this.nodeHeight;
    }
    
    public double getInfoAreaHeight() {
        return this.infoAreaHeight;
    }
    
    public double getFontSize() {
        return this.fontSize;
    }

    /**
     * Returns borderMargin.
     */
    public double getMarge() {
        return this.borderMargin;
    }
    
    public double getLogoHeight() {
        return this.logoHeight;
    }
    
    public double getLogoWidth() {
        return this.logoWidth;
    }
    
    public double getLogoMargin() {
        return this.logoMargin;
    }  
    
    
}
