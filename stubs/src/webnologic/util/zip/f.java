package webnologic.util.zip;

/**
 * Stand-in for the maker's zip entry webnologic.util.zip.f, which cannot be had: a() is the
 * entry's name.
 */
public class f {

  String name;

  f(String name) {
    this.name = name;
  }

  public String a() {
    return name;
  }
}
