package unnamed;

public interface ItemActionListener
{
    void onStart(Task task);
    void onProgress(Task task);
    void onFinish(Task task);
}
