// Stand-in for the host platform's resource language pack of the shared module.
package kd.bos.mservice.abishared.common.i18n.langmessage;

public class ResManagerLangMessage {
}
