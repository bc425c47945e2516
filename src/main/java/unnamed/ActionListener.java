package unnamed;

public interface ActionListener {
	void onCommand(MenuCommand command);
}
