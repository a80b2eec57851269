/*
 * Stand-in for the ZBar bar code library (net.sourceforge.zbar), which no package registry serves.
 * One decoded symbol: the text it holds.
 */
package net.sourceforge.zbar;

public class Symbol {
    private String m_data;

    Symbol(String data) {
        m_data = data;
    }

    public String getData() {
        return m_data;
    }
}
