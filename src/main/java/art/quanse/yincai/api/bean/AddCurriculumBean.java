/*
 * Declares an empty class with no fields or methods.
 */
package art.quanse.yincai.api.bean;

public class AddCurriculumBean {

}
