/*
 * Checks that CustomStrategyLoader turns an annotated strategy class into a stored template,
 * either by class name or from a class file copied under the strategies folder before Main.start.
 * It also checks that StrategyTemplateLogic finds, updates and removes that template while
 * StrategyTemplateCache tracks its enable and decrypted flags. The database is made fresh once for
 * the whole class, so templates stored by one test stay visible to the others.
 */
package com.lanlazo.stp.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanlazo.stp.Main;
import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.biz.login.LoginLogic;
import com.lanlazo.stp.biz.login.User;
import com.lanlazo.stp.biz.strategy.InputCombo;
import com.lanlazo.stp.biz.strategy.StrategyTemplate;
import com.lanlazo.stp.biz.strategy.StrategyTemplateLogic;
import com.lanlazo.stp.cache.StrategyTemplateCache;
import com.lanlazo.stp.loader.CustomClassLoader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Strategy templates: loaded from a class's annotations, found, updated and removed.
 */
public class StrategyTemplateTest {
	/**
	 * Set once in start and passed as the creator of every template loaded here.
	 */
	private static User alice;
	private final CustomStrategyLoader loader = new CustomStrategyLoader();
	private final StrategyTemplateLogic logic = new StrategyTemplateLogic();

	@BeforeClass
	public static void start() throws Throwable {
		// The database is emptied before Main.start so the start sees no earlier templates, and
		// the user is inserted before findUser looks it up.
		TestDB.fresh();
		Main.start();
		TestDB.user("alice", "pw", "1");
		alice = new LoginLogic().findUser("alice");
	}

	@Test
	public void aClassIsLoadedAsATemplateWithItsInputsOutputsAndEvents() {
		// The template is then found by the name and version of the class's Strategy annotation.
		loader.loadByClassName(TemplateStrategy.class.getName(), alice);

		StrategyTemplate t = logic.findStrategyTemplate("template", "1.0");
		assertEquals(TemplateStrategy.class.getName(), t.getImplementor());
		assertEquals("alice", t.getCreator().getUsername());
		// One input per In field of TemplateStrategy: period, mode, cycle, on and direction.
		assertEquals(5, t.getInputParams().size());
		assertEquals("combo", t.getInputParams().get("mode").getInputType());
		assertEquals(2, ((InputCombo) t.getInputParams().get("mode").getInputControl()).getInputItems().size());
		// period carries an integer validator and a number range validator, hence two.
		assertEquals(2, t.getInputParams().get("period").getValidators().size());
		assertEquals("cycle", t.getInputParams().get("cycle").getInputType());
		assertTrue(t.getOutputParams().containsKey("last"));
		assertTrue(t.getCustomEvents().containsKey("reset"));
	}

	/** At the start, the classes under csupload's dest.classpath become templates. */
	@Test
	public void theStartLoadsTheClassesOfTheUploadFolder() throws Throwable {
		// A template left by an earlier test is removed so the one found below can only come from
		// Main.start.
		StrategyTemplate existing = logic.findStrategyTemplate(TemplateStrategy.class.getName());
		if (existing != null) {
			logic.removeStrategyTemplate(existing);
		}
		File folder = new File("strategies");
		File copy = new File(folder, TemplateStrategy.class.getName().replace('.', '/') + ".class");
		// Recorded before mkdirs so the cleanup deletes folders only when this test created them.
		boolean created = !folder.exists();
		copy.getParentFile().mkdirs();
		Files.copy(new File(TemplateStrategy.class.getResource("TemplateStrategy.class").toURI()).toPath(),
				copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		try {
			Main.start();
		} finally {
			copy.delete();
			// Walks up from strategies/com/lanlazo/stp/strategy deleting each folder; strategies
			// is a relative path whose parent is null, so the loop ends after strategies itself,
			// and File.delete leaves any folder that is not empty.
			for (File f = copy.getParentFile(); created && f != null && !f.equals(folder.getParentFile()); f = f.getParentFile()) {
				f.delete();
			}
		}

		StrategyTemplate loaded = logic.findStrategyTemplate(TemplateStrategy.class.getName());
		assertEquals("template", loaded.getName());
		// The stored path is the absolute folder that held the copied class file.
		assertEquals(new File(folder, "com/lanlazo/stp/strategy").getAbsolutePath(), loaded.getPath());
		assertTrue(StrategyTemplateCache.get(TemplateStrategy.class.getName()).isEnable());
	}

	@Test
	public void aClassWithWrongAnnotationsIsRefusedWithTheLoadersError() {
		try {
			loader.loadByClassName(BadAnnotationStrategy.class.getName(), alice);
			// fail throws an AssertionError, which the RuntimeException catch does not swallow.
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("输入参数的关联控件无效:key=period, refKey=missing"));
		}
		assertNull(logic.findStrategyTemplate(BadAnnotationStrategy.class.getName()));
	}

	@Test
	public void templatesAreFoundAndRemoved() {
		loader.loadByClassName(TemplateStrategy.class.getName(), alice);
		assertEquals(1, logic.findAllStrategyTemplates().size());
		assertTrue(StrategyTemplateCache.get(TemplateStrategy.class.getName()).isEnable());

		logic.removeStrategyTemplate(logic.findStrategyTemplate(TemplateStrategy.class.getName()));
		assertNull(logic.findStrategyTemplate(TemplateStrategy.class.getName()));
		assertEquals(0, logic.findAllStrategyTemplates().size());
		// The cache still returns an entry for the class after removal, only disabled.
		assertFalse(StrategyTemplateCache.get(TemplateStrategy.class.getName()).isEnable());
	}

	/** An encrypted template is stored bare; its update brings the decrypted inputs. */
	@Test
	public void anEncryptedTemplateIsUpdatedWithItsContent() throws Exception {
		// createStrategyTemplate builds the template from the annotations without storing it;
		// checkStrategyTemplateAvailable stores it here, and the encrypted one is stored with no
		// inputs.
		StrategyTemplate template = CustomStrategyLoader.createStrategyTemplate(TemplateStrategy.class);
		template.setCreator(alice);
		template.setEncrypted(true);
		loader.checkStrategyTemplateAvailable(template);
		StrategyTemplate stored = logic.findStrategyTemplate("template", "1.0");
		assertTrue(stored.isEncrypted());
		assertEquals(0, stored.getInputParams().size());

		template.setDesc("decrypted");
		// The update takes its inputs from this template object, which still holds the five built
		// from the annotations.
		logic.updateStrategyTemplate(template);

		StrategyTemplate updated = logic.findStrategyTemplate("template", "1.0");
		assertEquals("decrypted", updated.getDesc());
		assertEquals(5, updated.getInputParams().size());
		assertEquals(2, updated.getInputParams().get("period").getValidators().size());
		assertTrue(StrategyTemplateCache.get(TemplateStrategy.class.getName()).isDecrypted());
	}

	/** A loader on a plain class file serves that file under its own name only. */
	@Test
	public void aLoaderOnAPlainClassFileServesThatFileOnly() throws Throwable {
		File file = new File(TemplateStrategy.class.getResource("TemplateStrategy.class").toURI());
		// The loader serves the file under the upload prefix and its simple name; another resource
		// name, such as a properties file, gives null.
		CustomClassLoader loader = new CustomClassLoader(file);
		assertNotNull(loader.getResourceAsStream("upload/TemplateStrategy.class"));
		assertNull(loader.getResourceAsStream("upload/strategy.properties"));
	}
}
