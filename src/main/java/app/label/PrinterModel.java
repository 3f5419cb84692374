/*
 * Lists supported printer models, each with a numeric code and a width, and maps stored codes back
 * to models.
 */
package app.label;

public enum PrinterModel {

    UNKNOWN(-1, 1000),
	ZEBRA_2824(0, 1000),
	ZEBRA_P4T(1, 500),
	ZEBRA_RW_220(2, 500),
	PRINTEK_MTP400(3, 500),
	ABLE_1310BT(4, 500),
    GODEX_RT200(5, 1000);
    
    public int code;
    public final int width;

    PrinterModel(int code,int _width) {
    	this.code = code;
        this.width = _width;
    }

    public final int getCode() {
        return code;
    }


    /**
     * Linear search by code; an unmatched code, such as 9, gives UNKNOWN, never null.
     */
    public static PrinterModel fromCode(int code) {
        for(PrinterModel model : values()) {
        	if (model.getCode() == code) {
        		return model;
        	}
        }
        return UNKNOWN;
    }

    /**
     * Each call returns a new array in declaration order.
     */
    public static PrinterModel[] allModels() {
        return new PrinterModel[]{
                UNKNOWN, ZEBRA_2824, ZEBRA_P4T, ZEBRA_RW_220, PRINTEK_MTP400, ABLE_1310BT,GODEX_RT200
        };
    }

    public int getWidth() {
        return width;
    }
}
