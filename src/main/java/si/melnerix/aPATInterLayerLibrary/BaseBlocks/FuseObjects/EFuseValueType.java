package si.melnerix.aPATInterLayerLibrary.BaseBlocks.FuseObjects;

/*
An Enum of fuse value types. Each enum member has an assigned value. !!!This value is the same as the one in lookup table in .db file!!!
*/

public class EFuseValueType {

    public enum FuseValueType {
        ShortCircuitCurrent(1),
        LoopImpedance(2);

        /**
         * The id is compared with the ValueType column when fuse rows and standards are loaded.
         */
        private final int id;
        FuseValueType(int id) { this.id = id; }
        public int getValue() { return id; }
    }
}
