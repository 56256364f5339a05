package kd.bos.mservice.abi.macro.domain;

/**
 * 实体类型宏变量领域类
 */
public class EntityMacroDomain {
}
