/*
 * Builds the binary ObjectBox model for both entities and a BoxStoreBuilder that uses it.
 * buildModelBytes records the highest entity, index and relation ids, adds each entity's
 * properties and relation with their ids and uids, and serialises the result. createModel then
 * registers the two EntityInfo objects, whose entity and property ids must agree with these.
 */
package Clipboard.model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public abstract class SchemaBuilder {
    public static void addMeasurementEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Measurement");
        // The uid given to lastPropertyId is the same as instrumentXml's below, which marks
        // property 4 as the last one.
        entityBuilder.id(1, 1966643878621607921L).lastPropertyId(4, 282380083984464864L);
        entityBuilder.property("id", 6).id(1, 4771485837131581366L).flags(1);
        entityBuilder.property("guid", 9).id(2, 4783218590193919989L);
        entityBuilder.property("xmlContetnt", 9).id(3, 6338662145623332507L);
        entityBuilder.property("instrumentXml", 9).id(4, 282380083984464864L);
        entityBuilder.entityDone();
    }

    public static void addObjectBoxSoEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ObjectBoxSo");
        entityBuilder.id(2, 7055458429042988599L).lastPropertyId(7, 4694868408121765840L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 3622591791580113548L).flags(1);
        entityBuilder.property("baseObjectID", 5).id(2, 9144149566796345747L);
        entityBuilder.property("guid", 9).id(3, 146078339132737671L);
        entityBuilder.property("xmlContetnt", 9).id(4, 1043771459947297034L);
        entityBuilder.property("usedAutotest", 9).id(5, 267649574569922280L);
        // The index uid here is the same one passed to lastIndexId in buildModelBytes.
        entityBuilder.property("parentId", "ObjectBoxSo", "parent", 11).id(6, 6932172459780877463L).flags(1544).indexId(1, 4194671889310590356L);
        // Relation 1 targets entity 1 using Measurement's entity uid. It is the same relation id
        // that ObjectBoxSoEntityInfo.measurementsRelation uses.
        entityBuilder.relation("measurements", 1, 3488902547031617270L, 1, 1966643878621607921L);
        entityBuilder.entityDone();
    }

    public static BoxStoreBuilder createModel() {
        byte[] model = buildModelBytes();
        BoxStoreBuilder builder = new BoxStoreBuilder(model);
        builder.entity(MeasurementEntityInfo.INSTANCE);
        builder.entity(ObjectBoxSoEntityInfo.INSTANCE);
        return builder;
    }

    public static byte[] buildModelBytes() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // These last ids repeat the highest entity, index and relation entries that are added
        // below.
        modelBuilder.lastEntityId(2, 7055458429042988599L);
        modelBuilder.lastIndexId(1, 4194671889310590356L);
        modelBuilder.lastRelationId(1, 3488902547031617270L);
        addMeasurementEntity(modelBuilder);
        addObjectBoxSoEntity(modelBuilder);
        return modelBuilder.build();
    }
}
