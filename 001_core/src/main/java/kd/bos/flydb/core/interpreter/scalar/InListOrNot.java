/*
 * Evaluates IN or NOT IN, selected by isInType, by looking the per-row left value up in a hash set
 * built from the right-hand expressions. The set is built on the first row whose left value is
 * non-null and is then reused for every later call, so the right side is evaluated only once. Both
 * set entries and the probe are wrapped in InKey, which holds every Number as a BigDecimal. An
 * Integer and a Long of the same value therefore reach AlgoUtil.equal in the same form.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import kd.bos.algo.util.AlgoUtil;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class InListOrNot extends BaseScalarEvaluation {
  private static final long serialVersionUID = 3549652179594357258L;
  private final ScalarEvaluation leftEvaluation;
  private final List<ScalarEvaluation> rightEvaluation;
  private final boolean isInType;
  /**
   * Null until the first non-null left value; buildSet fills it once and it is not rebuilt
   * afterwards.
   */
  private HashSet<Object> set;

  /**
   * One mutable key is reused for every probe, so lookups allocate no new InKey. It is never added
   * to the set, since each probe overwrites its value.
   */
  private InKey cacheKey = new InKey(1);
  public InListOrNot(ScalarEvaluation leftEvaluation, List<ScalarEvaluation> rightEvaluation, boolean isInType) {
    this.leftEvaluation = leftEvaluation;
    this.rightEvaluation = rightEvaluation;
    this.isInType = isInType;
    this.type = DataTypeFactory.instance.buildBoolean();
  }

  @Override
  public Object eval(Object[] inputs) {
    Object leftValue = leftEvaluation.eval(inputs);
    if(leftValue == null){
      // A null left value gives false for IN and true for NOT IN, and the list is not evaluated.
      return !isInType;
    }

    if(set == null) {
      buildSet(inputs);
    }

    // A hit gives true for IN; for NOT IN (isInType false) a miss gives true.
    return isInType == set.contains(wrapKey(leftValue));
  }

  private Object wrapKey(Object value){
    cacheKey.setValue(value);
    return cacheKey;
  }

  private void buildSet(Object[] inputs){
    set = new HashSet<>();
    Object value;
    for(int i = 0; i < this.rightEvaluation.size(); i++){
      value = this.rightEvaluation.get(i).eval(inputs);
      // Null list entries are skipped, so they never match anything.
      if(value == null){
        continue;
      }

      // A Collection or array value is flattened one level, each non-null element becoming its own
      // key. For example, a list [1, 2] plus a literal 3 gives three keys.
      if(value instanceof Collection){
        for(Object child : (Collection)value){
          if(child != null){
            set.add(makeKey(child));
          }
        }
      }else if(value.getClass().isArray()){
        int len = Array.getLength(value);
        Object child;
        for(int j = 0; j < len; j++){
          child = Array.get(value, j);
          if(child != null){
            set.add(makeKey(child));
          }
        }
      }else{
        set.add(makeKey(value));
      }
    }
  }

  private Object makeKey(Object value){
    return new InKey(value);
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    ArrayList<ScalarEvaluation> list = Lists.newArrayList(this.leftEvaluation);
    list.addAll(this.rightEvaluation);
    return list;
  }

  /**
   * Key wrapper whose equality goes through AlgoUtil.equal on the normalized value, with the hash
   * computed once in setValue and cached.
   */
  private static class InKey implements Serializable{
    private static final long serialVersionUID = -4075239542182156994L;
    private Object value;
    private int hashCode;

    InKey(Object v){
      setValue(v);
    }

    private void setValue(Object v){
      if (v instanceof Number) {
        this.value = AlgoUtil.toBigDecimal(v);
        // Numbers hash by their integer part, so 5 and 5.00 land in the same bucket despite
        // different BigDecimal scales. Also 5.2 and 5.7 share bucket 5 and are told apart by
        // equals.
        this.hashCode = ((BigDecimal) this.value).intValue();
      } else {
        this.value = v;
        this.hashCode = v.hashCode();
      }
    }

    @Override
    public boolean equals(Object x) {
      return x != null && AlgoUtil.equal(this.value, ((InKey) x).value);
    }

    @Override
    public int hashCode() {
      return hashCode;
    }
  }
}
