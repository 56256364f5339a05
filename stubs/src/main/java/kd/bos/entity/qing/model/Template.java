// Stand-in for the host platform's analysis template (returned by the form service).
package kd.bos.entity.qing.model;

public class Template {
}
