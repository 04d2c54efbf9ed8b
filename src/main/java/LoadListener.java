/**
 * Callback that receives the bytes loaded for a named resource.
 */
public interface LoadListener {
  void onLoaded(String s, byte b[]);
}
