package barcode.aztec;

import java.util.List;
import java.util.Map;

import common.DecoderResult;

import barcode.BarcodeFormat;
import barcode.BinaryBitmap;
import barcode.DecodeException;
import barcode.DecodeHintType;
import barcode.ParseException2;
import barcode.Reader;
import barcode.Result;
import barcode.ResultMetadataType;
import barcode.ResultPoint;
import barcode.ResultPointCallback;

import decoding.Decoder;

import locator.Detector;

/**
 * This implementation can detect and decode Aztec codes in an image.
 *
 */
public final class AztecReader implements Reader {

  /**
   * Locates and decodes an Aztec code in an image.
   *
   * @return a {@link Result} encapsulating the decoded information
   * @throws ParseException2 if no Aztec code can be found
   * @throws DecodeException if an Aztec code cannot be decoded
   */
  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints) 
      throws ParseException2, DecodeException {

    // One detector serves both attempts. detect(true) runs only when detect(false) produced no
    // decoded result.
    final Detector detector = new Detector(image.getBlackMatrix());
    
    ResultPoint[] points = null;
    DecoderResult decoderResult = null;
    ParseException2 pe = null;
    DecodeException ce = null;
    try {
      final AztecDetectorResult detectorResult = detector.detect(false);
      points = detectorResult.getPoints();
      Decoder decoder = new Decoder();
      decoderResult = decoder.decode(detectorResult);
      
    } catch (final ParseException2 e) {
      pe = e;
    } catch (final DecodeException e) {
      ce = e;
    }
    
    // decoderResult stays null whenever the first attempt threw.
    if (decoderResult == null) {
      try {
        final AztecDetectorResult detectorResult = detector.detect(true);
        points = detectorResult.getPoints();
        final Decoder decoder = new Decoder();
        decoderResult = decoder.decode(detectorResult);
        
      } catch (final ParseException2 | DecodeException e) {
        // If both attempts fail, the first attempt's exception is rethrown. The second attempt's
        // exception surfaces only when the first threw nothing.
        if (pe != null) {
          throw pe;
        }
        if (ce != null) {
          throw ce;
        }
        throw e;
      }
    }
      
    if (hints != null) {
      final ResultPointCallback rpcb = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
      if (rpcb != null) {
        // The points reported are those of the attempt that succeeded, and they are reported only
        // after decoding succeeded.
        for (final ResultPoint point : points) {
          rpcb.foundPossibleResultPoint(point);
        }
      }
    }
      
    final Result result = new Result(decoderResult.getRawBytes(),
                                     decoderResult.getNumBits(),
                                     points,
                                     BarcodeFormat.AZTEC);
    
    final List<byte[]> byteSegments = decoderResult.getByteSegments();
    if (byteSegments != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }
    
    final String ecLevel = decoderResult.getECLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
      
    return result;
    
  }

  @Override
  public void reset() {
    // nothing needs to be reset
  }

}
