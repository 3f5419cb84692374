/*
 * Turns a string into an Aztec symbol bitmap. Hints supply the character set, the error-correction
 * percentage and the layer count. The string is converted to bytes in that charset and handed to
 * the encoder. The resulting module matrix is scaled by a whole-number factor and centred in the
 * requested area. Any format other than BarcodeFormat.AZTEC is rejected with
 * IllegalArgumentException.
 */
package barcode.aztec;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;

/**
 * Renders a Aztec code as a {@link BitMatrix}.
 *
 */
public final class AztecWriter implements Writer {
  
  public static final Charset DEFAULT_CHARSET = Charset.forName("ISO-8859-1");
  
  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType,?> hints) {    
    // Each hint is cast directly, so CHARACTER_SET must be a String and ERROR_CORRECTION and
    // AZTEC_LAYERS must be Numbers, or a ClassCastException follows.
    String charset = hints == null ? null : (String) hints.get(EncodeHintType.CHARACTER_SET);
    Number eccPercent = hints == null ? null : (Number) hints.get(EncodeHintType.ERROR_CORRECTION);
    Number layers = hints == null ? null : (Number) hints.get(EncodeHintType.AZTEC_LAYERS);
    // Missing hints default to ISO-8859-1, 33 percent error correction and a layer count of 0,
    // which are passed to the encoder unchanged.
    return encodeString(contents, 
                        format, 
                        width, 
                        height, 
                        charset == null ? DEFAULT_CHARSET : Charset.forName(charset), 
                        eccPercent == null ? 33 : eccPercent.intValue(), 
                        layers == null ? 0 : layers.intValue());
    
  }
  
  public static BitMatrix encodeString(String contents, 
                                       BarcodeFormat format, 
                                       int width, 
                                       int height, 
                                       Charset ecoding, 
                                       int eccPercent, 
                                       int layers) {
    if (format != BarcodeFormat.AZTEC) {
      throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
    }

    // String.getBytes replaces characters the charset cannot represent with its replacement bytes
    // before encoding.
    AztecCode code = Encoder.encode(contents.getBytes(ecoding), 
                                    eccPercent, 
                                    layers);
    return renderResult(code, width, height);    
  }

  public static BitMatrix renderResult(AztecCode code, int width, int height) {    
    BitMatrix input = code.getMatrix();
    if (input == null) {
      throw new IllegalStateException();
    }    
    
    int inputWidth = input.getWidth();
    int inputHeight = input.getHeight();
    // The output is never smaller than the symbol, so a width or height of 0 yields one pixel per
    // module.
    int outputWidth = Math.max(width, inputWidth);
    int outputHeight = Math.max(height, inputHeight);

    // For example, a 15x15 symbol drawn into 100x80 gives multiple min(6,5)=5 and a 75x75 drawing.
    // Left padding is (100-75)/2=12 and top padding (80-75)/2=2; the leftover odd pixels fall on
    // the right and bottom.
    int multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight);
    int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
    int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

    BitMatrix output = new BitMatrix(outputWidth, outputHeight);

    // Each set module becomes a multiple-by-multiple black block at its scaled, padded offset;
    // unset modules stay clear.
    for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
      // Write the contents of this row of the barcode
      for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
        if (input.get(inputX, inputY)) {
          output.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }

    return output;
  }

}
