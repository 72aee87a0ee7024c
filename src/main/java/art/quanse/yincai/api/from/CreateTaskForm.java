package art.quanse.yincai.api.from;

public class CreateTaskForm {

}
