/*
 * Forms a tree of certificate entries, each with a code, a description and child entries of the
 * same type; provideText returns descr, so a wheel picker shows the description.
 */
package com.gartelor.android.entity;

import com.github.gzuliyujiang.wheelview.contract.TextProvider;

import java.util.List;

public class CertificateTreeInfo implements TextProvider {
    private String code;
    private String descr;
    private List<CertificateTreeInfo> children;

    public String getCode() {
        return code;
    }

    public String getDescr() {
        return descr;
    }

    public List<CertificateTreeInfo> getChildren() {
        return children;
    }

    @Override
    public String provideText() {
        return descr;
    }
}
