/*
 * Enumerates the four chat message roles, each carrying the lowercase string that Jackson writes
 * in its place when serializing; ROLE_VALUES holds those strings in declaration order as an
 * unmodifiable list.
 */
package kd.bos.mservice.abi.ai.query.engine.aicc.model;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum Role {
  SYSTEM("system"),
  USER("user"),
  ASSISTANT("assistant"),
  TOOL("tool");

  private final String value;
  public static final List<String> ROLE_VALUES;

  Role(String value) {
    this.value = value;
  }

  static {
    List<String> values = new ArrayList<>(values().length);
    for (Role role : values()) {
      values.add(role.getValue());
    }
    ROLE_VALUES = Collections.unmodifiableList(values);
  }

  @JsonValue
  public String getValue() {
    return value;
  }
}
