/*
 * Options passed to BluetoothPrinter's setFontSize, setFontStyle and setAlignment, each handling
 * its own group.
 */
package com.printer;

public enum PrintFormat {

    // name is self explanatory
    FONT_SIZE_NORMAL, FONT_SIZE_DOUBLE_HEIGHT, FONT_SIZE_DOUBLE_WIDTH, FONT_SIZE_DOUBLE_W_H,
    FONT_STYLE_REGULAR, FONT_STYLE_BOLD, FONT_KANNADA, DISABLE_AUTO_SWITCHOFF, LEFT_ALIGN, CENTER_ALIGN
}
