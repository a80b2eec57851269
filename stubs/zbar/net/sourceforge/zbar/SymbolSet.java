/*
 * Stand-in for the ZBar bar code library (net.sourceforge.zbar), which no package registry serves.
 * The symbols that the last scan decoded.
 */
package net.sourceforge.zbar;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.List;

public class SymbolSet extends AbstractCollection<Symbol> {
    private List<Symbol> m_symbols;

    SymbolSet(List<Symbol> symbols) {
        m_symbols = symbols;
    }

    @Override
    public Iterator<Symbol> iterator() {
        return m_symbols.iterator();
    }

    @Override
    public int size() {
        return m_symbols.size();
    }
}
