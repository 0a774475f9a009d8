/*
 * Builds StrategyTemplate records from strategy classes by reading annotations on the class, on
 * its @In and @Out fields and on its @Event methods, and keeps the template store behind the
 * shared static logic in step with those classes. createStrategyTemplate is the core reflection
 * path. The load methods call it, drop stored templates that clash by class name or by name and
 * version, and then save the result. removeAllInvalid rebuilds a template from each stored
 * record's class through assertEqualsToClass and deletes the records that no longer match. Class
 * files come from a walk of the directory named by dest.classpath in the csupload bundle, and jar
 * classes load through a CustomClassLoader registered under the class name.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.annotations.Bool;
import com.lanlazo.stp.annotations.Check;
import com.lanlazo.stp.annotations.Combo;
import com.lanlazo.stp.annotations.ControlRef;
import com.lanlazo.stp.annotations.Cyc;
import com.lanlazo.stp.annotations.DateTime;
import com.lanlazo.stp.annotations.Direction;
import com.lanlazo.stp.annotations.Event;
import com.lanlazo.stp.annotations.In;
import com.lanlazo.stp.annotations.Offset;
import com.lanlazo.stp.annotations.Out;
import com.lanlazo.stp.annotations.Radio;
import com.lanlazo.stp.annotations.Strategy;
import com.lanlazo.stp.annotations.SubStrategy;
import com.lanlazo.stp.annotations.Text;
import com.lanlazo.stp.annotations.Validations;
import com.lanlazo.stp.annotations.ValidatorsRef;
import com.lanlazo.stp.biz.login.User;
import com.lanlazo.stp.biz.strategy.CustomEvent;
import com.lanlazo.stp.biz.strategy.InputBooleanFactory;
import com.lanlazo.stp.biz.strategy.InputCheckFactory;
import com.lanlazo.stp.biz.strategy.InputComboFactory;
import com.lanlazo.stp.biz.strategy.InputControlFactory;
import com.lanlazo.stp.biz.strategy.InputCycleFactory;
import com.lanlazo.stp.biz.strategy.InputDatetimeFactory;
import com.lanlazo.stp.biz.strategy.InputDirectionFactory;
import com.lanlazo.stp.biz.strategy.InputOffsetFactory;
import com.lanlazo.stp.biz.strategy.InputRadioFactory;
import com.lanlazo.stp.biz.strategy.InputSubStrategyFactory;
import com.lanlazo.stp.biz.strategy.InputTextFactory;
import com.lanlazo.stp.biz.strategy.InputValidator;
import com.lanlazo.stp.biz.strategy.InputValidatorFactory;
import com.lanlazo.stp.biz.strategy.StrategyTemplate;
import com.lanlazo.stp.biz.strategy.StrategyTemplate.InputParam;
import com.lanlazo.stp.biz.strategy.StrategyTemplate.OutputParam;
import com.lanlazo.stp.biz.strategy.StrategyTemplateLogic;
import com.lanlazo.stp.entity.ClassEntry;
import com.lanlazo.stp.exception.SameNameVersionException;
import com.lanlazo.stp.loader.CustomClassLoader;
import com.lanlazo.stp.util.ClassUtil;
import com.lanlazo.stp.util.FileUtil;
import com.lanlazo.stp.util.StringUtil;

import java.io.File;
import java.io.FileFilter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no instance state; every method works through the static logic and inputValidatorFactory
 * fields, so all instances share one template store and one validator factory.
 */
public class CustomStrategyLoader implements StrategyLoader {
	
	private static final Log log = LogFactory.getLog(CustomStrategyLoader.class);
	
	@Text
	private static StrategyTemplateLogic logic = new StrategyTemplateLogic();	// 该字段上的Text注解作为默认输入方式
	/**
	 * Shared by fillInputValidators for every input parameter of every class that is parsed.
	 */
	private static InputValidatorFactory inputValidatorFactory = new InputValidatorFactory();
	
	/**
	 * Rebuilds the template from the class named by its implementor and throws at the first
	 * difference from the stored copy. A null loader means Class.forName with this class's own
	 * loader. The class is loaded before the enable check, so a disabled template whose class is
	 * gone reports the missing class rather than the disabled state. Parameters are compared by
	 * count and key only, not by type, label or control.
	 */
	public static void assertEqualsToClass(StrategyTemplate template, ClassLoader classLoader) throws Throwable {
		try {
			if (template == null) {
				throw new NullPointerException();
			}
			Class<?> clazz = null;
			if (classLoader == null) {
				clazz = Class.forName(template.getImplementor());
			} else {
				clazz = Class.forName(template.getImplementor(), true, classLoader);
			}
			// Returns null when the class is not a custom strategy; that case is checked only
			// after the enable check.
			StrategyTemplate actual = createStrategyTemplate(clazz);
			if (!template.isEnable()) {
				throw new Exception("策略已不可用:" + template.getImplementor());
			}
			if (actual == null) {
				throw new Exception("目标类不是自定义策略:" + template.getImplementor());
			}
			if (!template.getName().equals(actual.getName())) {
				throw new Exception("策略名错误，类:" + actual.getName() + "，传入:" + template.getName());
			}
			if (!template.getVersion().equals(actual.getVersion())) {
				throw new Exception("策略版本错误，类:" + actual.getVersion() + "，传入:" + template.getVersion());
			}
			if (template.getContractNumber() != actual.getContractNumber()) {
				throw new Exception("策略合约数目，类:" + actual.getContractNumber() + "，传入:" + template.getContractNumber());
			}
			// Together with the key lookups below, equal counts reject a stored parameter whose
			// key the class no longer declares, as well as a parameter added to or dropped from
			// the class.
			if(template.getInputParams().size() != actual.getInputParams().size()){
				throw new Exception("输入参数个数错误，类:" + actual.getInputParams().size() + "，传入:" + template.getInputParams().size());
			}
			if(template.getOutputParams().size() != actual.getOutputParams().size()){
				throw new Exception("输出参数个数错误，类:" + actual.getOutputParams().size() + "，传入:" + template.getOutputParams().size());
			}
			for(InputParam templateParam : template.getInputParams().values()){
				if(!actual.getInputParams().containsKey(templateParam.getKey())){
					throw new Exception("未找到输入参数:" + templateParam.getKey());
				}
			}
			for(OutputParam templateParam : template.getOutputParams().values()){
				if(!actual.getOutputParams().containsKey(templateParam.getKey())){
					throw new Exception("未找到输出参数:" + templateParam.getKey());
				}
			}
		} catch (ClassNotFoundException e) {
			throw new Exception("未找到策略类:" + template.getImplementor());
		} catch (Throwable e) {
			throw e;
		}
	}
	/**
	 * Checks a CustomStrategyParam against its class. It compares version, contract number and
	 * input entry keys only; name, enable state and outputs are not checked here.
	 */
	public static void assertEqualsToClass(CustomStrategyParam param, ClassLoader classLoader) throws Throwable {
		try {
			if (param == null) {
				throw new NullPointerException();
			}
			Class<?> clazz = null;
			if (classLoader == null) {
				clazz = Class.forName(param.getImplementor());
			} else {
				clazz = Class.forName(param.getImplementor(), true, classLoader);
			}
			StrategyTemplate actual = createStrategyTemplate(clazz);
			if (actual == null) {
				throw new Exception("目标类不是自定义策略:" + param.getImplementor());
			}
			if (!param.getVersion().equals(actual.getVersion())) {
				throw new Exception("策略版本错误，类:" + actual.getVersion() + "，传入:" + param.getVersion());
			}
			if (param.getContractNumber() != actual.getContractNumber()) {
				throw new Exception("策略合约数目，类:" + actual.getContractNumber() + "，传入:" + param.getContractNumber());
			}
			if(param.getInEntries().size() != actual.getInputParams().size()){
				throw new Exception("输入参数个数错误，类:" + actual.getInputParams().size() + "，传入:" + param.getInEntries().size());
			}
			for(CustomStrategyParam.InEntry entry : param.getInEntries()){
				if(!actual.getInputParams().containsKey(entry.getKey())){
					throw new Exception("未找到输入参数:" + entry.getKey());
				}
			}
		} catch (ClassNotFoundException e) {
			throw new Exception("未找到策略类:" + param.getImplementor());
		} catch (Throwable e) {
			throw e;
		}
	}
	
	/**
	 * Returns the templates it removed. Any Throwable from loading or comparing a template counts
	 * as invalid, so a class that fails to load is treated the same way as a changed class.
	 */
	@Override
	public List<StrategyTemplate> removeAllInvalid() {
		List<StrategyTemplate> list = logic.findAllStrategyTemplates();
		List<StrategyTemplate> result = new ArrayList<StrategyTemplate>();
		for(StrategyTemplate strategyTemplate : list){
			try {
				// Encrypted templates are never checked here, so they are never removed by this
				// method.
				if(strategyTemplate.isEncrypted()){
					continue;
				}
				if(strategyTemplate.getJarpath() != null && !"".equals(strategyTemplate.getJarpath())){
					CustomClassLoader loader = new CustomClassLoader(new File(strategyTemplate.getJarpath()));
					// The loader is registered under the class name before the check runs, so
					// loadByClassName can later find classes that live in this jar.
					CustomClassLoader.addLoader(strategyTemplate.getImplementor(), loader);
					assertEqualsToClass(strategyTemplate, loader);
				}else{
					assertEqualsToClass(strategyTemplate, null);
				}
			} catch (Throwable e) {
				log.info("删除无效的自定义策略，删除原因["+e.getMessage()+"]:" + strategyTemplate.getImplementor());
				// Enabled templates lose only their record, and their class and jar files stay on
				// disk. Disabled templates lose their files as well.
				if(!strategyTemplate.isEnable()){	// 仅删除已停用策略的文件
					removeFiles(strategyTemplate);
				}
				logic.removeStrategyTemplate(strategyTemplate);
				result.add(strategyTemplate);
			}
		}
		return result;
	}
	/**
	 * Saves each locally parsed strategy that has no stored record with the same class name and no
	 * stored record with the same name and version. Both kinds of clash are logged and skipped,
	 * never replaced. Any failure is logged and rethrown wrapped in a RuntimeException, and
	 * templates already saved in the loop stay saved.
	 */
	@Override
	public List<StrategyTemplate> loadAllIgnoreExistent(Map<String, User> creators) {
		try {
			List<StrategyTemplate> localStrategyTemplates = parseAll();
			// Keyed by implementor class name, so a lookup tells whether the class is already
			// stored.
			Map<String, StrategyTemplate> dbStrategyTemplates = new HashMap<String, StrategyTemplate>();
			for (StrategyTemplate strategyTemplate : logic.findAllStrategyTemplates()) {
				dbStrategyTemplates.put(strategyTemplate.getImplementor(), strategyTemplate);
			}
			List<StrategyTemplate> result = new ArrayList<StrategyTemplate>();
			for (StrategyTemplate local : localStrategyTemplates) {
				StrategyTemplate db = dbStrategyTemplates.get(local.getImplementor());
				if (db != null) {
					log.info("自定义策略加载时被忽略，类名已经存在:" + local.getImplementor());
					continue;
				} 
				StrategyTemplate stWithSameNameVersion = logic.findStrategyTemplate(local.getName(), local.getVersion());
				if (stWithSameNameVersion != null) {
					log.info("自定义策略加载时被忽略，策略名和版本号已经存在:" + "local.className=" + local.getImplementor() + ", db.className=" + stWithSameNameVersion.getImplementor() + ", db.name=" + stWithSameNameVersion.getName() + ", db.version=" + stWithSameNameVersion.getVersion());
					continue;
				}
				// The creators map is keyed by class name. A class with no entry is saved with a
				// null creator, and the log shows null for it.
				User creator = creators.get(local.getImplementor());
				log.info("加载自定义策略:" + local.getImplementor() + "，创建用户:" + (creator==null? "null":creator.getUsername()));
				local.setCreator(creator);
				logic.saveStrategyTemplate(local);
				result.add(local);
			}
			return result;
		} catch (Throwable e) {
			log.error("加载自定义策略失败(loadAllIgnoreExistent)",e);
			throw new RuntimeException(e);
		}
	}
	/**
	 * Uses the CustomClassLoader registered for this class name if there is one, otherwise the
	 * default loader. The new template then replaces any stored records that clash with it before
	 * it is saved. A SameNameVersionException reaches the caller unwrapped, and any other failure
	 * comes back as a RuntimeException.
	 */
	@Override
	public StrategyTemplate loadByClassName(String className, User creator) {
		try {
			CustomClassLoader loader = CustomClassLoader.getClassLoader(className);
			Class<?> clazz = null;
			if (loader == null) {
				clazz = Class.forName(className);
			} else {
				clazz = Class.forName(className, true, loader);
			}
			StrategyTemplate strategyTemplate = createStrategyTemplate(clazz);
			if (strategyTemplate == null) {
				throw new Exception("目标类不是合法的自定义策略:" + className);
			}
			strategyTemplate.setCreator(creator);
			StrategyTemplate stWithSameClassname = logic.findStrategyTemplate(className);
			// A stored record for the same class loses only its record here; no files are deleted
			// for it.
			if (stWithSameClassname != null) {
				log.info("删除自定义策略:" + stWithSameClassname.getImplementor() + ", name=" + stWithSameClassname.getName() + ", version=" + stWithSameClassname.getVersion());
				logic.removeStrategyTemplate(stWithSameClassname);
			}
			StrategyTemplate stWithSameNameVersion = logic.findStrategyTemplate(strategyTemplate.getName(), strategyTemplate.getVersion());
			if (stWithSameNameVersion != null) {
				// A clashing name and version may be replaced only when the stored template has no
				// creator, is disabled, or belongs to the same username. An enabled template owned
				// by another user blocks the load.
				if(stWithSameNameVersion.getCreator() != null && stWithSameNameVersion.isEnable() && !creator.getUsername().equals(stWithSameNameVersion.getCreator().getUsername())){
					throw new SameNameVersionException();
				}
				log.info("删除自定义策略:" + stWithSameNameVersion.getImplementor() + ", name=" + stWithSameNameVersion.getName() + ", version=" + stWithSameNameVersion.getVersion());
				logic.removeStrategyTemplate(stWithSameNameVersion);
				// Unlike the same-class case, the replaced template's class files and jar are
				// deleted too.
				removeFiles(stWithSameNameVersion);
			}
			logic.saveStrategyTemplate(strategyTemplate);
			return strategyTemplate;
		} catch(SameNameVersionException e){
			throw e;
		} catch (Throwable e) {
			log.error("加载自定义策略失败(loadByClassName)",e);
			throw new RuntimeException(e);
		}
	}
	/**
	 * Applies the same ownership rule as loadByClassName, then stores the template through
	 * saveEncryptedStrategyTemplate. It does not look for a stored record with the same class
	 * name. The passed template needs a creator whenever the clashing template is enabled and has
	 * a creator, because that creator's username is compared.
	 */
	public void checkStrategyTemplateAvailable(StrategyTemplate strategyTemplate){
		try{
		StrategyTemplate stWithSameNameVersion = logic.findStrategyTemplate(strategyTemplate.getName(), strategyTemplate.getVersion());
		
		if (stWithSameNameVersion != null) {
			if(stWithSameNameVersion.getCreator() != null && stWithSameNameVersion.isEnable() && !strategyTemplate.getCreator().getUsername().equals(stWithSameNameVersion.getCreator().getUsername())){
				throw new SameNameVersionException();
			}
			logic.removeStrategyTemplate(stWithSameNameVersion);
			removeFiles(stWithSameNameVersion);
		}
		logic.saveEncryptedStrategyTemplate(strategyTemplate);
		}catch(SameNameVersionException e){
			throw e;
		}catch(Throwable e){
			throw new RuntimeException(e);
		}
	}
	/**
	 * Deletes only files directly inside the template's path directory, with no walk into
	 * subdirectories. For implementor com.a.MyCs it deletes MyCs.class, MyCs$1.class and
	 * MyCs$Inner.class, but not MyCsHelper.class. After that it deletes the jar, if one is
	 * recorded.
	 */
	private static void removeFiles(StrategyTemplate strategyTemplate){
		File csDirectory = new File(strategyTemplate.getPath());
		if(csDirectory.exists()){
			for (File f : csDirectory.listFiles(new FileFilter(){
				// The simple name is the last dot-separated segment of the implementor, so
				// com.a.MyCs gives MyCs.
				String csSimpleName = strategyTemplate.getImplementor().split("\\.")[strategyTemplate.getImplementor().split("\\.").length-1];
				@Override
				public boolean accept(File pathname) {
					return isSelfClass(pathname) || isInnerClass(pathname);
				}
				// 自身和内部类
				private boolean isSelfClass(File pathname){
					return pathname.getName().equals(csSimpleName+".class");
				}
				private boolean isInnerClass(File pathname){
					return pathname.getName().startsWith(csSimpleName+"$")&&pathname.getName().endsWith(".class");
				}
			})) {
				FileUtil.delete(f);
			}
		}
		String jarpath = strategyTemplate.getJarpath();
		// The jar is deleted only when it exists and is a regular file; a blank path skips this
		// step.
		if(!StringUtil.isBlank(jarpath)){	// 删除jar文件
			File jarFile = new File(strategyTemplate.getJarpath());
			if(jarFile.exists()&&jarFile.isFile()){
				jarFile.delete();
			}
		}
	}
	/**
	 * Class.forName here uses this class's own loader, not a CustomClassLoader. Classes it cannot
	 * load, or whose template fails to build, are logged and skipped, and classes that are not
	 * strategies are dropped without a log entry.
	 */
	private List<StrategyTemplate> parseAll() throws Exception {
		List<StrategyTemplate> result = new ArrayList<StrategyTemplate>();
		for (ClassEntry entry : parseAllCSClassEntries()) {
			try {
				Class<?> clazz = Class.forName(entry.getClassName());
				StrategyTemplate dto = createStrategyTemplate(clazz);
				if (dto != null) {
					result.add(dto);
				}
			} catch (Throwable e) {
				log.warn("加载自定义策略失败(parseAll)，class=" + entry.getClassName() + "，error=" + e+":"+e.getMessage());
			}
		}
		return result;
	}
	public static StrategyTemplate createStrategyTemplate(Class<?> implClass) throws Exception {
		StrategyTemplate strategyTemplate = null;
		if (isCustomStrategy(implClass)) {
			strategyTemplate = new StrategyTemplate();
			strategyTemplate.setIface(BaseStrategy.class.getName());
			strategyTemplate.setImplementor(implClass.getName());
			Strategy annStrategy = implClass.getAnnotation(Strategy.class);
			strategyTemplate.setName(annStrategy.name());
			strategyTemplate.setType("90");
			strategyTemplate.setUpdateTime(new Timestamp(new Date().getTime()));
			strategyTemplate.setVersion(annStrategy.version());
			strategyTemplate.setApptype(annStrategy.type());
			// Falls back to the class's resource root when the csupload bundle or its key cannot
			// be read.
			String csClassPath = getCSClassPath(implClass);
			String path = FileUtil.getParentByClassName(csClassPath, implClass.getName());
			strategyTemplate.setPath(path);
			strategyTemplate.setOutputMode(annStrategy.outputMode().toString()); 	
			strategyTemplate.setOutputPeriod(annStrategy.outputPeriod());
			strategyTemplate.setDesc(annStrategy.desc());
			strategyTemplate.setContractNumber(annStrategy.contractNumber());
			strategyTemplate.setEnable(true);
			// Each parameter and event keeps a reference back to this template, so the built maps
			// are tied to this instance.
			strategyTemplate.setInputParams(createInputParams(strategyTemplate, implClass));
			strategyTemplate.setOutputParams(createOutputParams(strategyTemplate, implClass));
			strategyTemplate.setCustomEvents(createCustomEvents(strategyTemplate, implClass));
		}
		return strategyTemplate;
	}
	/**
	 * Same as createStrategyTemplate except that the caller supplies the class path, which must be
	 * non-null. A path ending in .jar in any case, such as lib/My.JAR, is also recorded as the
	 * jarpath.
	 */
	public static StrategyTemplate createStrategyTemplate4Exe(Class<?> implClass, String csClassPath) throws Exception {
		StrategyTemplate strategyTemplate = null;
		if (isCustomStrategy(implClass)) {
			strategyTemplate = new StrategyTemplate();
			strategyTemplate.setIface(BaseStrategy.class.getName());
			strategyTemplate.setImplementor(implClass.getName());
			Strategy annStrategy = implClass.getAnnotation(Strategy.class);
			strategyTemplate.setName(annStrategy.name());
			strategyTemplate.setType("90");
			strategyTemplate.setUpdateTime(new Timestamp(new Date().getTime()));
			strategyTemplate.setVersion(annStrategy.version());
			strategyTemplate.setApptype(annStrategy.type());
			if(csClassPath.toLowerCase().endsWith(".jar")) strategyTemplate.setJarpath(csClassPath);
			String path = FileUtil.getParentByClassName(csClassPath, implClass.getName());
			strategyTemplate.setPath(path);
			strategyTemplate.setOutputMode(annStrategy.outputMode().toString()); 	
			strategyTemplate.setOutputPeriod(annStrategy.outputPeriod());
			strategyTemplate.setDesc(annStrategy.desc());
			strategyTemplate.setContractNumber(annStrategy.contractNumber());
			strategyTemplate.setEnable(true);
			strategyTemplate.setInputParams(createInputParams(strategyTemplate, implClass));
			strategyTemplate.setOutputParams(createOutputParams(strategyTemplate, implClass));
			strategyTemplate.setCustomEvents(createCustomEvents(strategyTemplate, implClass));
		}
		return strategyTemplate;
	}
	/**
	 * Both conditions are required. Because containsSuperclass checks one level only, a class that
	 * extends a subclass of BaseStrategy is not accepted.
	 */
	public static boolean isCustomStrategy(Class<?> implClass) {
		if (containsSuperclass(implClass, BaseStrategy.class)
				&& implClass.isAnnotationPresent(Strategy.class)) {
			return true;
		}
		return false;
	}

	private static Map<String, InputParam> createInputParams(StrategyTemplate strategyTemplate, Class<?> implClass) throws Exception{
		Map<String, InputParam> params = new LinkedHashMap<String, InputParam>();
		Map<String, Field> fields = ClassUtil.getFieldsByAnnotation(implClass, In.class);
		for(Field field : fields.values()){
			InputParam inputParam = new InputParam();
			In ann = field.getAnnotation(In.class);
			inputParam.setKey(field.getName());
			inputParam.setLabel(ann.label());
			inputParam.setDesc(ann.desc());
			inputParam.setSequence(ann.sequence());
			inputParam.setUpdatable(ann.updatable());
			inputParam.setEach(ann.each());
			inputParam.setType(field.getType().getName());
			inputParam.setStrategyTemplate(strategyTemplate);
			params.put(inputParam.getKey(), inputParam);
		}
		// Controls must be filled first, because fillInputValidators skips parameters that have no
		// input control.
		fillInputControls(params, fields);
		fillInputValidators(params, fields);
		return params;
	}
	/**
	 * Output parameters are keyed by field name and get no controls or validators.
	 */
	private static Map<String, OutputParam> createOutputParams(StrategyTemplate strategyTemplate, Class<?> implClass){
		Map<String, OutputParam> params = new LinkedHashMap<String, OutputParam>();
		for(Field field : ClassUtil.getFieldsByAnnotation(implClass, Out.class).values()){
			OutputParam outputParam = new OutputParam();
			Out ann = field.getAnnotation(Out.class);
			outputParam.setKey(field.getName());
			outputParam.setLabel(ann.label());
			outputParam.setSequence(ann.sequence());
			outputParam.setDesc(ann.desc());
			outputParam.setMethod(ann.method());
			outputParam.setType(field.getType().getName());
			outputParam.setStrategyTemplate(strategyTemplate);
			params.put(outputParam.getKey(), outputParam);
		}
		return params;
	}
	private static Map<String, CustomEvent> createCustomEvents(StrategyTemplate strategyTemplate, Class<?> implClass){
		Map<String, CustomEvent> customEvents = new LinkedHashMap<String, CustomEvent>();
		for(Method method : ClassUtil.getMethodsByAnnotation(implClass, Event.class).values()){
			CustomEvent customEvent = new CustomEvent();
			Event ann = method.getAnnotation(Event.class);
			customEvent.setKey(method.getName());
			customEvent.setName(ann.name());
			customEvent.setDesc(ann.desc());
			customEvent.setSequence(ann.sequence());
			customEvent.setStrategyTemplate(strategyTemplate);
			customEvents.put(customEvent.getKey(), customEvent);
		}
		return customEvents;
	}
	
	private static void fillInputControls(Map<String, InputParam> params, Map<String, Field> fields) throws Exception{
		for(String key : params.keySet()){
			InputParam inputParam = params.get(key);
			
			// Relies on the ClassUtil field map being keyed by field name, the same value
			// createInputParams uses as the parameter key.
			Field field = fields.get(key);
			
			Field refField = null;
			if(field.isAnnotationPresent(ControlRef.class)){
				ControlRef annRef = field.getAnnotation(ControlRef.class);
				refField = fields.get(annRef.field());
				if(refField==null||refField.isAnnotationPresent(ControlRef.class)){	// 引用控件标签无效
					throw new Exception("输入参数的关联控件无效:key="+key+", refKey="+annRef.field());
				}
			}else{
				refField = field;
			}
			
			Annotation annControl = null;
			InputControlFactory inputControlFactory = null;
			if(refField.isAnnotationPresent(Bool.class)){
				annControl = refField.getAnnotation(Bool.class);
				inputControlFactory = new InputBooleanFactory();
			}else if(refField.isAnnotationPresent(Direction.class)){
				annControl = refField.getAnnotation(Direction.class);
				inputControlFactory = new InputDirectionFactory();
			}else if(refField.isAnnotationPresent(Offset.class)){
				annControl = refField.getAnnotation(Offset.class);
				inputControlFactory = new InputOffsetFactory();
			}else if(refField.isAnnotationPresent(Cyc.class)){
				annControl = refField.getAnnotation(Cyc.class);
				inputControlFactory = new InputCycleFactory();
			}else if(refField.isAnnotationPresent(SubStrategy.class)){
				annControl = refField.getAnnotation(SubStrategy.class);
				inputControlFactory = new InputSubStrategyFactory();
			}else if(refField.isAnnotationPresent(Combo.class)){
				annControl = refField.getAnnotation(Combo.class);
				inputControlFactory = new InputComboFactory();
			}else if(refField.isAnnotationPresent(Radio.class)){
				annControl = refField.getAnnotation(Radio.class);
				inputControlFactory = new InputRadioFactory();
			}else if(refField.isAnnotationPresent(Check.class)){
				annControl = refField.getAnnotation(Check.class);
				inputControlFactory = new InputCheckFactory();
			}else if(refField.isAnnotationPresent(Text.class)){
				annControl = refField.getAnnotation(Text.class);
				inputControlFactory = new InputTextFactory();
			}else if(refField.isAnnotationPresent(DateTime.class)){
				annControl = refField.getAnnotation(DateTime.class);
				inputControlFactory = new InputDatetimeFactory();
			}else{
				annControl = getDefaultTextAnnotation();
				if(annControl == null){
					throw new Exception("未找到参数的输入方式:" + inputParam.getKey());
				}
				inputControlFactory = new InputTextFactory();
			}
			inputControlFactory.createInputControl(inputParam, annControl);
		}
	}
	private static void fillInputValidators(Map<String, InputParam> params, Map<String, Field> fields) throws Exception {
		for(String key : params.keySet()){
			InputParam inputParam = params.get(key);
			
			Field field = fields.get(key);
			
			Field refField = null;
			if(field.isAnnotationPresent(ValidatorsRef.class)){
				ValidatorsRef annRef = field.getAnnotation(ValidatorsRef.class);
				refField = fields.get(annRef.field());
				if(refField==null||refField.isAnnotationPresent(ValidatorsRef.class)){	// 引用验证器标签无效
					throw new Exception("输入参数的关联验证器无效:key="+key+", refKey="+annRef.field());
				}
			}else{
				refField = field;
			}
			
			if(inputParam.getInputControl()==null){	// 无输入组件的参数，无验证器
				continue;
			}
			if (refField.isAnnotationPresent(Validations.class)) {
				Validations annValidations = refField.getAnnotation(Validations.class);
				List<InputValidator> validators = new ArrayList<InputValidator>();
				// Appends the validator groups in a fixed order: required, length, double,
				// integer, number range, datetime range, then regex.
				validators.addAll(inputValidatorFactory.createRequiredStringValidators(inputParam, annValidations));
				validators.addAll(inputValidatorFactory.createStringLengthValidators(inputParam, annValidations));
				validators.addAll(inputValidatorFactory.createDoubleValidators(inputParam, annValidations));
				validators.addAll(inputValidatorFactory.createIntegerValidators(inputParam, annValidations));
				validators.addAll(inputValidatorFactory.createNumberRangeValidators(inputParam, annValidations));
				validators.addAll(inputValidatorFactory.createDateTimeRangeValidators(inputParam, annValidations));
				validators.addAll(inputValidatorFactory.createRegexValidators(inputParam, annValidations));
				inputParam.setValidators(validators);
			}
		}
	}
	/**
	 * Compares the immediate superclass only. For A extends B extends BaseStrategy, asking about A
	 * and BaseStrategy gives false.
	 */
	private static boolean containsSuperclass(Class<?> src, Class<?> findWhat){
		Class<?> superClass = src.getSuperclass();
		if(superClass != null && superClass == findWhat){
			return true;
		}
		return false;
	}
	private static Text getDefaultTextAnnotation(){
		try{
			Field field = CustomStrategyLoader.class.getDeclaredField("logic");
			if(!field.isAnnotationPresent(Text.class)){
				return null;
			}
			return field.getAnnotation(Text.class);
		}catch(Throwable e){
			log.warn(null, e);
			return null;
		}
	}
	
	/**
	 * Lists every .class file under the configured directory as a ClassEntry. Names containing $
	 * are skipped, so for MyCs$1.class no entry is made and only MyCs itself is parsed.
	 */
	private static Set<ClassEntry> parseAllCSClassEntries() {
		String csPath = getCSClassPath(null);
		log.info("csPath="+csPath);
		File csBinFile = new File(csPath);
		Set<ClassEntry> entries = new LinkedHashSet<ClassEntry>();
		Set<String> set = new LinkedHashSet<String>();
		fillAllFilesInSet(csBinFile, set);
		for (String path : set) {
			if (path.endsWith(".class")) {
				String className = parseClassNameByPath(path);
				String[] arr = className.split("\\.");
				String simpleName = arr[arr.length-1];
				if(simpleName.contains("$")){	// 是内部类，则不加到列表里
					continue;
				}
				ClassEntry entry = new ClassEntry(path, className, simpleName);
				log.info(entry);
				entries.add(entry);
			}
		}
		return entries;
	}
	/**
	 * Turns an absolute file path into a class name by removing the configured directory prefix.
	 * With csPath /opt/cs/, the path /opt/cs/com/a/MyCs.class becomes com.a.MyCs.class and then
	 * com.a.MyCs. Backslashes become forward slashes first, so Windows paths match the slash form
	 * that getCSClassPath returns.
	 */
	public static String parseClassNameByPath(String path){
		String csPath = getCSClassPath(null);
		String classNameWithPostfix = path.replaceAll("\\\\", "/").replace(csPath, "").replaceAll("/", ".");
		// Cuts at the last dot, removing the .class extension.
		String className = classNameWithPostfix.substring(0, classNameWithPostfix.lastIndexOf("."));
		return className;
	}
	
	/**
	 * Recursive depth-first walk that adds the absolute path of every non-directory entry. The set
	 * drops duplicates and keeps them in the order found.
	 */
	private static void fillAllFilesInSet(File parent, Set<String> set) {
		if (parent.isDirectory()) {
			for (File file : parent.listFiles()) {
				fillAllFilesInSet(file, set);
			}
		} else {
			set.add(parent.getAbsolutePath());
		}
	}
	/**
	 * Returns the configured directory as an absolute path with forward slashes and a trailing
	 * slash, for example /opt/cs/. The trailing slash makes the prefix removal in
	 * parseClassNameByPath leave a name without a leading dot. When the bundle cannot be read it
	 * returns null for a null class, or that class's root resource path otherwise.
	 */
	private static String getCSClassPath(Class<?> clazz){
		try{
			ResourceBundle bundle = ResourceBundle.getBundle("csupload");
			// A relative path is taken from the working directory, so class names can be cut from it.
			String csPath = new File(bundle.getString("dest.classpath")).getAbsolutePath().replaceAll("\\\\", "/");
			if(!csPath.endsWith("/")){
				csPath += "/";
			}
			return csPath;
		}catch(Throwable e){
			log.warn(e);
			if(clazz == null){
				return null;
			}
			return clazz.getResource("/").getPath();
		}
	}
	/**
	 * Removes all decrypters first, then calls backEncryptedStrategyTemplateToBorn in the logic
	 * layer for each template that is both enabled and encrypted.
	 */
	public void backEncryptedStrategyTemplateToBorn(){
		logic.removeAllDecrypters();
		List<StrategyTemplate> list = logic.findAllStrategyTemplates();
		for(StrategyTemplate strategyTemplate : list){
			if(strategyTemplate.isEnable() && strategyTemplate.isEncrypted()){
				logic.backEncryptedStrategyTemplateToBorn(strategyTemplate);
			}
		}
	}

	/**
	 * Same flow as the two-argument loadByClassName, but the given jar path is stored on the
	 * template. The class is still loaded through the CustomClassLoader registered under the class
	 * name, not from jarPath, so that loader has to be registered before this call for jar classes
	 * to resolve.
	 */
	@Override
	public StrategyTemplate loadByClassName(String jarPath, String className, User creator) {
		try {
			CustomClassLoader loader = CustomClassLoader.getClassLoader(className);
			Class<?> clazz = null;
			if (loader == null) {
				clazz = Class.forName(className);
			} else {
				clazz = Class.forName(className, true, loader);
			}
			StrategyTemplate strategyTemplate = createStrategyTemplate(clazz);
			if (strategyTemplate == null) {
				throw new Exception("目标类不是合法的自定义策略:" + className);
			}
			strategyTemplate.setJarpath(jarPath);
			strategyTemplate.setCreator(creator);
			StrategyTemplate stWithSameClassname = logic.findStrategyTemplate(className);
			if (stWithSameClassname != null) {
				log.info("删除自定义策略:" + stWithSameClassname.getImplementor() + ", name=" + stWithSameClassname.getName() + ", version=" + stWithSameClassname.getVersion());
				logic.removeStrategyTemplate(stWithSameClassname);
			}
			StrategyTemplate stWithSameNameVersion = logic.findStrategyTemplate(strategyTemplate.getName(), strategyTemplate.getVersion());
			if (stWithSameNameVersion != null) {
				if(stWithSameNameVersion.getCreator() != null && stWithSameNameVersion.isEnable() && !creator.getUsername().equals(stWithSameNameVersion.getCreator().getUsername())){
					throw new SameNameVersionException();
				}
				log.info("删除自定义策略:" + stWithSameNameVersion.getImplementor() + ", name=" + stWithSameNameVersion.getName() + ", version=" + stWithSameNameVersion.getVersion());
				logic.removeStrategyTemplate(stWithSameNameVersion);
				removeFiles(stWithSameNameVersion);
			}
			logic.saveStrategyTemplate(strategyTemplate);
			return strategyTemplate;
		} catch(SameNameVersionException e){
			throw e;
		} catch (Throwable e) {
			log.error("加载自定义策略失败(loadByClassName)",e);
			throw new RuntimeException(e);
		}
	}

}
