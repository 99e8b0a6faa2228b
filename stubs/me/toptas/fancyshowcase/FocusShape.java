// Stand-in for FancyShowCaseView 1.x FocusShape.
package me.toptas.fancyshowcase;

public enum FocusShape {
    CIRCLE, ROUNDED_RECTANGLE
}
