/*
 * Stand-in for the ZBar bar code library (net.sourceforge.zbar), which no package registry serves.
 * Only what ScanQrCodeActivity uses: the two scan density settings, with ZBar's values.
 */
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
