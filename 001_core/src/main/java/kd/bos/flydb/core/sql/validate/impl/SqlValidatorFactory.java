/*
 * Builds a SqlValidatorImpl from a SqlValidateConfig. It creates by reflection the security rule
 * finder and authority validator classes the config names, and creates the schema factory through
 * SchemaFactorys. Each named class needs a no-argument constructor that can be called from here.
 */
package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.schema.SchemaFactorys;
import kd.bos.flydb.core.sql.validate.AuthorityValidator;
import kd.bos.flydb.core.sql.validate.SecurityRuleFinder;
import kd.bos.flydb.core.sql.validate.SqlValidateConfig;
import kd.bos.flydb.core.sql.validate.SqlValidator;

public final class SqlValidatorFactory {

    private SqlValidatorFactory() {
    }

    /**
     * A validator with the security rule finder, authority validator and schema factory whose
     * classes the config names.
     */
    public static SqlValidator newValidator(SqlValidateConfig config) {
        SecurityRuleFinder securityRuleFinder = newInstance(config.getSecurityRuleFinderClassName(),
                SecurityRuleFinder.class);
        AuthorityValidator authorityValidator = newInstance(config.getAuthorityValidatorClassName(),
                AuthorityValidator.class);
        return new SqlValidatorImpl(config, securityRuleFinder, authorityValidator,
                SchemaFactorys.newInstance(config.getSchemaFactoryClassName()));
    }

    /**
     * Loads the class, calls its no-argument constructor and casts the result to type. A missing
     * class, a missing or failing constructor, or an instance of another type all become one
     * Unexpected1 CoreException whose message names the class and the cause.
     */
    private static <T> T newInstance(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw Exceptions.of(ErrorCode.Unexpected1, "cannot create " + className + ": " + e);
        }
    }
}
