/*
 * Settings type with no members, passed to the Parser constructor and kept there.
 */
package kd.bos.flydb.core.sql.parser;

public class ParserConfig {

}
