/*
 * Locates and decodes an Aztec symbol by running the detector and then the decoder, first with
 * detect(false). Only if that pass yields no decoded result does it try again with detect(true).
 * When both passes fail, the exception from the first pass is rethrown in preference to the
 * second. A successful decode is reported point by point to any result-point callback hint, then
 * wrapped in a Result that carries byte-segment and error-correction-level metadata when the
 * decoder supplies them.
 */
package barcode.aztec;

import java.util.List;
import java.util.Map;

import com.google.zxing.common.DecoderResult;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.FormatException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.decoder.Decoder;

import com.google.zxing.aztec.detector.Detector;

/**
 * This implementation can detect and decode Aztec codes in an image.
 *
 */
public final class AztecReader implements Reader {

  /**
   * Locates and decodes an Aztec code in an image, without hints.
   */
  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
    // Passing null hints means no result-point callback is looked up.
    return decode(image, null);
  }

  /**
   * Locates and decodes an Aztec code in an image.
   *
   * @return a {@link Result} encapsulating the decoded information
   * @throws NotFoundException if no Aztec code can be found
   * @throws FormatException if an Aztec code cannot be decoded
   */
  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints) 
      throws NotFoundException, FormatException {

    // One detector over one black matrix serves both detection passes.
    final Detector detector = new Detector(image.getBlackMatrix());
    
    ResultPoint[] points = null;
    DecoderResult decoderResult = null;
    // The first pass's exceptions are kept rather than thrown, so the second pass still runs.
    NotFoundException pe = null;
    FormatException ce = null;
    try {
      final AztecDetectorResult detectorResult = detector.detect(false);
      points = detectorResult.getPoints();
      Decoder decoder = new Decoder();
      decoderResult = decoder.decode(detectorResult);
      
    } catch (final NotFoundException e) {
      pe = e;
    } catch (final FormatException e) {
      ce = e;
    }
    
    // decoderResult is assigned only by a completed decode, so it stays null whenever the first
    // pass threw at detection or decoding.
    if (decoderResult == null) {
      try {
        final AztecDetectorResult detectorResult = detector.detect(true);
        points = detectorResult.getPoints();
        final Decoder decoder = new Decoder();
        decoderResult = decoder.decode(detectorResult);
        
      } catch (final NotFoundException | FormatException e) {
        // The first pass's error wins: a NotFoundException from pass one is thrown even if pass
        // two failed with a FormatException. The second pass's own exception propagates only when
        // the first raised nothing.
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
        // Each pass assigns points before decoderResult, so points is set whenever a decode
        // succeeded.
        for (final ResultPoint point : points) {
          rpcb.foundPossibleResultPoint(point);
        }
      }
    }
      
    final Result result = new Result(decoderResult.getText(),
                                     decoderResult.getRawBytes(),
                                     decoderResult.getNumBits(),
                                     points,
                                     BarcodeFormat.AZTEC,
                                     System.currentTimeMillis());
    
    // Metadata entries are added only for values the decoder actually returned, so absent segments
    // or levels leave no key.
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
