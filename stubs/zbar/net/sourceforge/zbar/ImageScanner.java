/*
 * Stand-in for the ZBar bar code library (net.sourceforge.zbar), which no package registry serves.
 * Scans a greyscale frame ("Y800" or "GREY": one luminance byte a pixel, row by row) for bar codes
 * of any kind and keeps what it decodes. ZXing does the decoding.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
    private Map<Integer, Integer> m_config = new HashMap<Integer, Integer>();
    private SymbolSet m_results = new SymbolSet(new ArrayList<Symbol>());

    /**
     * Stores a setting. As in ZBar, a density of 0 on either axis turns scanning off; ZXing picks
     * its own sampling, so other densities change nothing. The symbol type is not used: every
     * setting applies to all types.
     */
    public void setConfig(int symbol, int config, int value) {
        m_config.put(config, value);
    }

    /**
     * Returns the number of symbols decoded, 0 when none was found.
     */
    public int scanImage(Image image) {
        List<Symbol> symbols = new ArrayList<Symbol>();

        String format = image.getFormat();
        if (!"Y800".equals(format) && !"GREY".equals(format)) {
            throw new UnsupportedOperationException("unsupported image format " + format);
        }

        if (density(Config.X_DENSITY) != 0 && density(Config.Y_DENSITY) != 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                    image.getData(), width, height, 0, 0, width, height, false);
            try {
                Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
                symbols.add(new Symbol(result.getText()));
            }
            catch (ReaderException e) {
                // No symbol in this frame.
            }
        }

        m_results = new SymbolSet(symbols);
        return symbols.size();
    }

    public SymbolSet getResults() {
        return m_results;
    }

    private int density(int config) {
        Integer value = m_config.get(config);
        return value == null ? 1 : value;
    }
}
