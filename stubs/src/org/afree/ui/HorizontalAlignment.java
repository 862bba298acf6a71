// Stands in for AFreeChart (org.afree.ui.HorizontalAlignment): only what the app calls, written from its callers.
package org.afree.ui;

/**
 * Where a title's content sits across its area.
 */
public enum HorizontalAlignment {
    LEFT, CENTER, RIGHT
}
