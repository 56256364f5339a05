// Stand-in for the host platform's localized string interface.
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getLocaleValue();
}
