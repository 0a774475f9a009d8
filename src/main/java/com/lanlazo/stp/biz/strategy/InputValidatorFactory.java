/*
 * Turns the validator annotations grouped in one Validations annotation into InputValidator
 * records for a single InputParam. Each of the seven methods walks one annotation array the same
 * way: it copies the type name, message, shortCircuit flag and sequence, links the record to the
 * parameter, and packs the kind-specific settings into a JSON object string stored as args. The
 * methods share no state, so any order of calls works, and an empty array yields an empty list.
 */
package com.lanlazo.stp.biz.strategy;

import com.lanlazo.stp.annotations.DateTimeRangeValidator;
import com.lanlazo.stp.annotations.DoubleValidator;
import com.lanlazo.stp.annotations.IntegerValidator;
import com.lanlazo.stp.annotations.NumberRangeValidator;
import com.lanlazo.stp.annotations.RegexValidator;
import com.lanlazo.stp.annotations.RequiredStringValidator;
import com.lanlazo.stp.annotations.StringLengthValidator;
import com.lanlazo.stp.annotations.Validations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class InputValidatorFactory {

	/**
	 * One record per RequiredStringValidator, with trim as its only argument, for example
	 * {"trim":"true"}.
	 */
	public List<InputValidator> createRequiredStringValidators(StrategyTemplate.InputParam inputParam,Validations annValidations) {
		List<InputValidator> validators = new ArrayList<InputValidator>();
		
		for(RequiredStringValidator annValidator : annValidations.requiredValidators()){
			InputValidator inputValidator = new InputValidator();
			// The annotation's simple class name, here "RequiredStringValidator", is what
			// separates one validator kind from another in the stored record.
			inputValidator.setType(annValidator.annotationType().getSimpleName());
			inputValidator.setMessage(annValidator.message());
			inputValidator.setShortCircuit(annValidator.shortCircuit());
			inputValidator.setSequence(annValidator.sequence());
			
			inputValidator.setInputParam(inputParam);
			
			// Values go in through String.valueOf, so booleans and numbers appear quoted in the
			// JSON, as in "trim":"false" rather than false.
			Map<String , String> args = new HashMap<String, String>();
			args.put("trim", String.valueOf(annValidator.trim()));
			// JSONObject.fromObject serializes the map; HashMap keeps no key order, so the order
			// of arguments inside the string is not fixed.
			inputValidator.setArgs(JSONObject.fromObject(args).toString());
			
			validators.add(inputValidator);
		}
		return validators;
	} 
	
	/**
	 * One record per StringLengthValidator, carrying trim, min, max and convertToByte. Bounds of 1
	 * and 20 come out as "min":"1" and "max":"20".
	 */
	public List<InputValidator> createStringLengthValidators(StrategyTemplate.InputParam inputParam,Validations annValidations) {
		List<InputValidator> validators = new ArrayList<InputValidator>();
		
		for(StringLengthValidator annValidator : annValidations.stringLengthValidators()){
			InputValidator inputValidator = new InputValidator();
			inputValidator.setType(annValidator.annotationType().getSimpleName());
			inputValidator.setMessage(annValidator.message());
			inputValidator.setShortCircuit(annValidator.shortCircuit());
			inputValidator.setSequence(annValidator.sequence());
			
			inputValidator.setInputParam(inputParam);
			
			Map<String , String> args = new HashMap<String, String>();
			args.put("trim", String.valueOf(annValidator.trim()));
			args.put("min", String.valueOf(annValidator.min()));
			args.put("max", String.valueOf(annValidator.max()));
			args.put("convertToByte", String.valueOf(annValidator.convertToByte()));
			inputValidator.setArgs(JSONObject.fromObject(args).toString());
			
			validators.add(inputValidator);
		}
		return validators;
	}
	
	/**
	 * Double validators take no extra arguments, so the empty map serializes to args "{}".
	 */
	public List<InputValidator> createDoubleValidators(StrategyTemplate.InputParam inputParam,Validations annValidations) {
		List<InputValidator> validators = new ArrayList<InputValidator>();
		
		for(DoubleValidator annValidator : annValidations.doubleValidators()){
			InputValidator inputValidator = new InputValidator();
			inputValidator.setType(annValidator.annotationType().getSimpleName());
			inputValidator.setMessage(annValidator.message());
			inputValidator.setShortCircuit(annValidator.shortCircuit());
			inputValidator.setSequence(annValidator.sequence());
			
			inputValidator.setInputParam(inputParam);
			
			Map<String , String> args = new HashMap<String, String>();
			// Still serialized even though empty, so args is "{}" and not null.
			inputValidator.setArgs(JSONObject.fromObject(args).toString());
			
			validators.add(inputValidator);
		}
		return validators;
	}
	
	/**
	 * Same shape as the double case: only the common fields are set, the type is
	 * "IntegerValidator", and args is "{}".
	 */
	public List<InputValidator> createIntegerValidators(StrategyTemplate.InputParam inputParam,Validations annValidations) {
		List<InputValidator> validators = new ArrayList<InputValidator>();
		
		for(IntegerValidator annValidator : annValidations.integerValidators()){
			InputValidator inputValidator = new InputValidator();
			inputValidator.setType(annValidator.annotationType().getSimpleName());
			inputValidator.setMessage(annValidator.message());
			inputValidator.setShortCircuit(annValidator.shortCircuit());
			inputValidator.setSequence(annValidator.sequence());
			
			inputValidator.setInputParam(inputParam);
			
			Map<String , String> args = new HashMap<String, String>();
			inputValidator.setArgs(JSONObject.fromObject(args).toString());
			
			validators.add(inputValidator);
		}
		return validators;
	}
	

	/**
	 * One record per NumberRangeValidator, with min and max written through String.valueOf as the
	 * range bounds.
	 */
	public List<InputValidator> createNumberRangeValidators(StrategyTemplate.InputParam inputParam,Validations annValidations) {
		List<InputValidator> validators = new ArrayList<InputValidator>();
		
		for(NumberRangeValidator annValidator : annValidations.numberRangeValidators()){
			InputValidator inputValidator = new InputValidator();
			inputValidator.setType(annValidator.annotationType().getSimpleName());
			inputValidator.setMessage(annValidator.message());
			inputValidator.setShortCircuit(annValidator.shortCircuit());
			inputValidator.setSequence(annValidator.sequence());
			
			inputValidator.setInputParam(inputParam);
			
			Map<String , String> args = new HashMap<String, String>();
			args.put("min", String.valueOf(annValidator.min()));
			args.put("max", String.valueOf(annValidator.max()));
			inputValidator.setArgs(JSONObject.fromObject(args).toString());
			
			validators.add(inputValidator);
		}
		return validators;
	}
	
	/**
	 * One record per DateTimeRangeValidator, carrying min, max and format.
	 */
	public List<InputValidator> createDateTimeRangeValidators(StrategyTemplate.InputParam inputParam,Validations annValidations) {
		List<InputValidator> validators = new ArrayList<InputValidator>();
		
		for(DateTimeRangeValidator annValidator : annValidations.dateTimeRangeValidators()){
			InputValidator inputValidator = new InputValidator();
			inputValidator.setType(annValidator.annotationType().getSimpleName());
			inputValidator.setMessage(annValidator.message());
			inputValidator.setShortCircuit(annValidator.shortCircuit());
			inputValidator.setSequence(annValidator.sequence());
			
			inputValidator.setInputParam(inputParam);
			
			Map<String , String> args = new HashMap<String, String>();
			// These three attributes are already strings on the annotation, so they go into the
			// map as written; the format string is stored next to the bounds it describes.
			args.put("min", annValidator.min());
			args.put("max", annValidator.max());
			args.put("format", annValidator.format());
			inputValidator.setArgs(JSONObject.fromObject(args).toString());
			
			validators.add(inputValidator);
		}
		return validators;
	} 
	
	
	/**
	 * One record per RegexValidator. The expression is stored verbatim, and ignoreCase and
	 * ignoreComments are stored as "true" or "false" strings.
	 */
	public List<InputValidator> createRegexValidators(StrategyTemplate.InputParam inputParam,Validations annValidations) {
		List<InputValidator> validators = new ArrayList<InputValidator>();
		
		for(RegexValidator annValidator : annValidations.regexValidators()){
			InputValidator inputValidator = new InputValidator();
			inputValidator.setType(annValidator.annotationType().getSimpleName());
			inputValidator.setMessage(annValidator.message());
			inputValidator.setShortCircuit(annValidator.shortCircuit());
			inputValidator.setSequence(annValidator.sequence());
			
			inputValidator.setInputParam(inputParam);
			
			Map<String , String> args = new HashMap<String, String>();
			// JSON serialization escapes the pattern's special characters, such as backslashes, so
			// the expression survives inside the args string.
			args.put("expression", annValidator.expression());
			args.put("ignoreCase", String.valueOf(annValidator.ignoreCase()));
			args.put("ignoreComments", String.valueOf(annValidator.ignoreComments()));
			inputValidator.setArgs(JSONObject.fromObject(args).toString());
			
			validators.add(inputValidator);
		}
		return validators;
	}
}
