package art.quanse.yincai.api.from;

public class AddCurriculumFrom {

}
