/*
 * Stand-in for the ZBar bar code library (net.sourceforge.zbar), which no package registry serves.
 * A frame to scan: its size, its pixel format (a four-character code such as "Y800") and its bytes.
 */
package net.sourceforge.zbar;

public class Image {
    private int m_width;
    private int m_height;
    private String m_format;
    private byte[] m_data;

    public Image(int width, int height, String format) {
        m_width = width;
        m_height = height;
        m_format = format;
    }

    public void setData(byte[] data) {
        m_data = data;
    }

    int getWidth() {
        return m_width;
    }

    int getHeight() {
        return m_height;
    }

    String getFormat() {
        return m_format;
    }

    byte[] getData() {
        return m_data;
    }
}
