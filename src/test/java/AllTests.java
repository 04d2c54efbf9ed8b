import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** The tests share one running MIDlet: the jobs first, the exit last. */
@RunWith(Suite.class)
@Suite.SuiteClasses({JobsTest.class, DataReaderTest.class, ResultListViewTest.class,
    CityRoutingTest.class, CalendarViewTest.class, T9InputTest.class, ZipExtractorTest.class,
    ResourceLoaderTest.class, ListModelsTest.class, ExitTest.class})
public class AllTests {
}
