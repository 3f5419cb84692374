package si.melnerix.aPATInterLayerLibrary.BaseBlocks.FuseObjects;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetObject;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.Unit;

/*
    This is a Fuse Standard which includes: Id,Name, Unit for the value member,
    And enum define will the value be Loop Impedance or Short Circuit Current, Value of a Mask.
 */

    public class FuseType extends RawBaseDataSetObject<FuseType> {
        private long MaskValue;
        private Unit FuseUnit;
        private EFuseValueType.FuseValueType FuseValueType;

        public FuseType(int id, String name) {
            super(id, name);
        }

        public Unit getFuseUnit() {
            return FuseUnit;
        }

        public EFuseValueType.FuseValueType getFuseValueType() {
            return FuseValueType;
        }

        public long getMaskValue() {
            return MaskValue;
        }

        public void setFuseUnit(Unit fuseUnit) {
            this.FuseUnit = fuseUnit;
        }

        public void setFuseValueType(EFuseValueType.FuseValueType fuseValueType) {
            this.FuseValueType = fuseValueType;
        }

        public void setMaskValue(long maskValue) {
            this.MaskValue = maskValue;
        }

        public FuseType(int id, String name, FuseType source) {
            super(id, name, source);
        }

}
