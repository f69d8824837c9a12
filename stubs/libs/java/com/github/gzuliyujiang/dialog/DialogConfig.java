/* Stand-in for AndroidPicker 4.x's DialogConfig (library not served): the global dialog style number,
   kept so callers can save and restore it; the stand-in's dialogs look the same for every style. */
package com.github.gzuliyujiang.dialog;

public final class DialogConfig {
    private static int dialogStyle;

    private DialogConfig() {
    }

    public static int getDialogStyle() {
        return dialogStyle;
    }

    public static void setDialogStyle(int style) {
        dialogStyle = style;
    }
}
