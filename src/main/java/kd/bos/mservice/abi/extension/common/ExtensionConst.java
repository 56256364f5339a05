/*
 * Shared string identifiers for the entity data preview, data extraction, no-code extraction and
 * entity metadata extension points.
 */
package kd.bos.mservice.abi.extension.common;

public interface ExtensionConst {
    String ERP_ENTITY_PREVIEW_EXTENSION = "QING_ENTITY_DATA_PREVIEW";

    String ERP_ENTITY_EXTRACT_DATA_EXTENSION = "QING_ENTITY_DATA_EXTRACT";

    String NOCODE_EXTRACT_DATA_EXTENSION = "NOCODE_DATA_EXTRACT";

    String ERP_ENTITY_META_EXTENSION = "QING_ENTITY";
}
