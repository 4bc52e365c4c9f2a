package unnamed;

/**
 * Component that the engine core builds off the caller's thread from the settings it was looked up with.
 */
public class EngineComponent {
	public EngineComponent(Object[] settings) {
	}
}
