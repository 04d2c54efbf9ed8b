import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** The tests share one running MIDlet: the jobs first, the exit last. */
@RunWith(Suite.class)
@Suite.SuiteClasses({JobsTest.class, ExitTest.class})
public class AllTests {
}
