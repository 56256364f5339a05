/*
 * Defines one separator constant, QA, which pairs a marker string with a description for
 * recommended questions.
 */
package kd.bos.mservice.abi.ai.query.model;

public enum SeparatorEnum {

    QA("__@QA__","推荐问"),;

    private String separator;
    private String desc;

    SeparatorEnum(String separator,String desc) {
        this.separator = separator;
        this.desc = desc;
    }

    public String getSeparator() {
        return separator;
    }

    public String getDesc() {
        return desc;
    }
}
