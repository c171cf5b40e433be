package com.brirevan.tdprinter.scan;

import android.content.Intent;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The barcode formats a scan is asked for, the way zxing's scan requests name them: the extras of a
 * "com.google.zxing.client.android.SCAN" intent, or the query of a zxing://scan/ link, with
 * SCAN_FORMATS (format names, comma separated) or else SCAN_MODE (PRODUCT_MODE, ONE_D_MODE,
 * QR_CODE_MODE or DATA_MATRIX_MODE). null means no formats were asked for.
 */
public final class Intents {

    public static final Set<BarcodeFormat> productFormats = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED));

    private static final Set<BarcodeFormat> oneDFormats;

    static {
        EnumSet<BarcodeFormat> formats = EnumSet.copyOf(productFormats);
        formats.addAll(EnumSet.of(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        oneDFormats = Collections.unmodifiableSet(formats);
    }

    private Intents() {
    }

    public static Set<BarcodeFormat> parseDecodeFormats(Intent intent) {
        String formats = intent.getStringExtra("SCAN_FORMATS");
        return parseDecodeFormats(formats == null ? null : Arrays.asList(formats.split(",")),
                intent.getStringExtra("SCAN_MODE"));
    }

    public static Set<BarcodeFormat> parseDecodeFormats(Uri inputUri) {
        List<String> formats = inputUri.getQueryParameters("SCAN_FORMATS");
        if (formats != null && formats.size() == 1 && formats.get(0) != null) {
            formats = Arrays.asList(formats.get(0).split(","));
        }
        return parseDecodeFormats(formats == null || formats.isEmpty() ? null : formats,
                inputUri.getQueryParameter("SCAN_MODE"));
    }

    private static Set<BarcodeFormat> parseDecodeFormats(List<String> names, String mode) {
        if (names != null) {
            Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
            try {
                for (String name : names) {
                    formats.add(BarcodeFormat.valueOf(name.trim()));
                }
                return formats;
            } catch (IllegalArgumentException e) {
                // an unknown name: the mode decides
            }
        }
        if ("PRODUCT_MODE".equals(mode)) {
            return productFormats;
        } else if ("ONE_D_MODE".equals(mode)) {
            return oneDFormats;
        } else if ("QR_CODE_MODE".equals(mode)) {
            return EnumSet.of(BarcodeFormat.QR_CODE);
        } else if ("DATA_MATRIX_MODE".equals(mode)) {
            return EnumSet.of(BarcodeFormat.DATA_MATRIX);
        }
        return null;
    }
}
