/*
 * Carries validator settings. Instance fields name the implementation classes to load for
 * authority checks, security rules, the schema factory and the use-schema executor supplier, and
 * each has a default and a setter. The three strict-SQL settings are static, so every instance
 * reads the same values. The static block registers observers that overwrite these settings
 * whenever the matching configuration key changes, starting from the defaults below. Serializing
 * an instance carries only the class names, because static fields are not serialized.
 */
package kd.bos.flydb.core.sql.validate;

import java.io.Serializable;

import kd.bos.util.ConfigurationUtil;

public class SqlValidateConfig implements Serializable {
    private String authorityValidatorClassName = "kd.bos.flydb.core.sql.validate.impl.AuthorityValidatorImpl";
    private String securityRuleFinderClassName = "kd.bos.flydb.core.sql.validate.impl.SecurityRuleFinderImpl";
    private String schemaFactoryClassName = "kd.bos.flydb.core.schema.FlyDBSchemaFactory";
    private String useSchemaExecutorSupplierClassName = "kd.bos.flydb.server.core.sesssion.UseSchemaExecutorSupplier";

    /**
     * Both strict checks are off until configuration turns them on.
     */
    private static boolean validateSqlWithWhereOrLimit = false;
    private static boolean validateSqlWithJoin = false;
    /**
     * Defaults to 4 until the flydb.sql.strictJoinCount key supplies another value.
     */
    private static int validateSqlWithJoinCount = 4;
    static {
        // Each observer receives the current field value as its default. Static initialisers run
        // in textual order, so the field declarations above must stay ahead of this block.
        ConfigurationUtil.observeBoolean("flydb.sql.strictWhereOrLimit", validateSqlWithWhereOrLimit,
           value -> validateSqlWithWhereOrLimit = (boolean) value);

        ConfigurationUtil.observeBoolean("flydb.sql.strictJoin", validateSqlWithJoin,
                value -> validateSqlWithJoin = (boolean) value);

        ConfigurationUtil.observeInteger("flydb.sql.strictJoinCount", validateSqlWithJoinCount,
                value -> validateSqlWithJoinCount = (int) value);
    }

    public String getAuthorityValidatorClassName() {
        return authorityValidatorClassName;
    }

    public String getSecurityRuleFinderClassName() {
        return securityRuleFinderClassName;
    }

    public void setAuthorityValidatorClassName(String authorityValidatorClassName) {
        this.authorityValidatorClassName = authorityValidatorClassName;
    }

    public void setSecurityRuleFinderClassName(String securityRuleFinderClassName) {
        this.securityRuleFinderClassName = securityRuleFinderClassName;
    }

    public String getSchemaFactoryClassName() {
        return schemaFactoryClassName;
    }

    public void setSchemaFactoryClassName(String schemaFactoryClassName) {
        this.schemaFactoryClassName = schemaFactoryClassName;
    }

    public String getUseSchemaExecutorSupplierClassName() {
        return useSchemaExecutorSupplierClassName;
    }

    public void setUseSchemaExecutorSupplierClassName(String useSchemaExecutorSupplierClassName) {
        this.useSchemaExecutorSupplierClassName = useSchemaExecutorSupplierClassName;
    }

    /**
     * These getters read the shared static values, so results can differ between calls once a
     * configuration update arrives.
     */
    public boolean isValidateSqlWithWhereOrLimit() {
        return validateSqlWithWhereOrLimit;
    }

    public boolean isValidateSqlWithJoin() {
        return validateSqlWithJoin;
    }

    public int getValidateSqlWithJoinCount() {
        return validateSqlWithJoinCount;
    }
}
