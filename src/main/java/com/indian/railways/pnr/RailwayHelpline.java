package com.indian.railways.pnr;

/**
 * A home card's screen; it shows its card's name as its title (its label in the manifest).
 */
public class RailwayHelpline extends BaseActivity {
}
