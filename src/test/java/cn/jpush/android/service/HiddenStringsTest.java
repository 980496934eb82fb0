package cn.jpush.android.service;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HiddenStringsTest {
	@Test
	public void everyPushClassLoadsAndItsStringsStayEmpty() throws Exception {
		Path root = Paths.get("src/main/java");
		List<Path> sources;
		try (Stream<Path> files = Files.walk(root.resolve("cn/jpush"))) {
			sources = files.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList());
		}
		assertEquals(30, sources.size());
		for (Path source : sources) {
			String name = root.relativize(source).toString().replace(".java", "").replace('/', '.');
			Class.forName(name, true, getClass().getClassLoader());
		}
		for (String s : PushReceiver.strings) {
			assertEquals("", s);
		}
	}
}
