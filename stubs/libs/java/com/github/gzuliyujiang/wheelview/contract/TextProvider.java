/* Stand-in for AndroidPicker 4.x's TextProvider (library not served): an item that gives the text a wheel shows. */
package com.github.gzuliyujiang.wheelview.contract;

public interface TextProvider {
    String provideText();
}
