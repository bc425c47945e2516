package unnamed;

/** Told by Render when a map frame starts and while each tile layer draws. */
public interface RenderListener {
	void onRender(DrawEvent event);

	void add(DrawEvent event);

	void remove(DrawEvent event);
}
