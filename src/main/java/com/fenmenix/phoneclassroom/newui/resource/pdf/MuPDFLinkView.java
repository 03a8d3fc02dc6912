package com.fenmenix.phoneclassroom.newui.resource.pdf;

import android.content.Context;
import android.graphics.Point;

import com.artifex.mupdfdemo.MuPDFCore;

/**
 * 底部页码条中的一页缩略图
 */
public class MuPDFLinkView extends MuPDFCatalogView {

    public MuPDFLinkView(Context context, MuPDFCore core, Point parentSize) {
        super(context, core, parentSize);
    }
}
