package com.raltania.livetrainstatus.aa;

import com.indian.railways.pnr.BaseActivity;

/**
 * A home card's screen; it shows its card's name as its title (its label in the manifest).
 */
public class SchaduleActivity extends BaseActivity {
}
