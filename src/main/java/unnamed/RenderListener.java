package unnamed;

/** Told by Render when a map frame starts and while each route layer draws. */
public interface RenderListener {
	void onRender(ServiceContext event);

	void add(ServiceContext event);

	void remove(ServiceContext event);
}
