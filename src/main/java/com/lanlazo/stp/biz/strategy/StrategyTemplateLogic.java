/*
 * Loads and stores strategy templates together with their input parameters, per-type input
 * controls, validators, output parameters and custom events, and keeps StrategyTemplateCache in
 * step with the database. Each public method gets its own connection from CommonLogic, runs its
 * DAO calls, commits if it writes, and closes the connection in finally. Any Throwable is rethrown
 * as a RuntimeException. The cache is touched only after a successful commit or read, so a failing
 * DAO call leaves it unchanged. Reads go through fill, which attaches child rows to a template.
 * Writes store the template row first, then its parameters, controls, validators, outputs and
 * events.
 */
package com.lanlazo.stp.biz.strategy;

import com.lanlazo.stp.annotations.InputMode;
import com.lanlazo.stp.biz.base.CommonLogic;
import com.lanlazo.stp.biz.strategy.StrategyTemplate.InputParam;
import com.lanlazo.stp.biz.strategy.StrategyTemplate.OutputParam;
import com.lanlazo.stp.cache.StrategyTemplateCache;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class StrategyTemplateLogic extends CommonLogic {
	/**
	 * One DAO instance is shared by every method here; each call hands it the connection opened by
	 * that method.
	 */
	private StrategyTemplateDao strategyTemplateDao = new StrategyTemplateDao();

	/**
	 * Deletes every template row in one transaction and then empties the cached template
	 * collection.
	 */
	public void removeAllStrategyTemplates() {
		Connection con = null;
		try {
			con = getConnection();
			con.setAutoCommit(false);
			strategyTemplateDao.removeAllStrategyTemplates(con);
			con.commit();
			// Clearing happens after commit, so a failed delete keeps the cache as it was.
			StrategyTemplateCache.getStrategyTemplates().clear();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * Deletes the choice items of combo, radio and check controls, then the template row, all in
	 * one transaction, and returns the DAO's result for the template delete.
	 */
	public int removeStrategyTemplate(StrategyTemplate strategyTemplate) {
		Connection con = null;
		try {
			con = getConnection();
			con.setAutoCommit(false);
			// A template with no input parameter map skips item removal and goes straight to
			// deleting the template row.
			if (strategyTemplate.getInputParams() != null) {
				for (InputParam inputParam : strategyTemplate.getInputParams().values()) {
					// For combo, radio and check parameters the control must be set, because its
					// primary key is read; the other input types never use it.
					InputControl inputControl = inputParam.getInputControl();

					if (InputMode.COMBO.getId().equalsIgnoreCase(inputParam.getInputType())) {
						// Passes the mode id in lower case together with the control's primary
						// key; the radio and check branches do the same with their own mode ids.
						strategyTemplateDao.removeInputItems(con, InputMode.COMBO.getId().toLowerCase(), inputControl.getPrimaryKey());
					} else if (InputMode.RADIO.getId().equalsIgnoreCase(inputParam.getInputType())) {
						strategyTemplateDao.removeInputItems(con, InputMode.RADIO.getId().toLowerCase(), inputControl.getPrimaryKey());
					} else if (InputMode.CHECK.getId().equalsIgnoreCase(inputParam.getInputType())) {
						strategyTemplateDao.removeInputItems(con, InputMode.CHECK.getId().toLowerCase(), inputControl.getPrimaryKey());
					} else if (InputMode.TEXT.getId().equalsIgnoreCase(inputParam.getInputType())) {
					} else if (InputMode.DATETIME.getId().equalsIgnoreCase(inputParam.getInputType())) {
					} else if (InputMode.BOOLEAN.getId().equalsIgnoreCase(inputParam.getInputType())) {
					} else if (InputMode.DIRECTION.getId().equalsIgnoreCase(inputParam.getInputType())) {
					} else if (InputMode.OFFSET.getId().equalsIgnoreCase(inputParam.getInputType())) {
					} else if (InputMode.CYCLE.getId().equalsIgnoreCase(inputParam.getInputType())) {
					}
				}
			}
			int result = strategyTemplateDao.removeStrategyTemplate(con, strategyTemplate.getPrimaryKey());
			con.commit();
			// The cached entry is found by implementor and disabled rather than removed, so the
			// cache still holds it with enable set to false.
			StrategyTemplate st = StrategyTemplateCache.get(strategyTemplate.getImplementor());
			if (st != null) {
				st.setEnable(false);
			}
			return result;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * Loads every template, fills only the unencrypted ones, and registers all of them in the
	 * cache.
	 */
	public List<StrategyTemplate> findAllStrategyTemplates() {
		Connection con = null;
		try {
			con = getConnection();
			List<StrategyTemplate> list = strategyTemplateDao.findAllStrategyTemplates(con);
			for (StrategyTemplate strategyTemplate : list) {
				if (!strategyTemplate.isEncrypted()) {// 只有未加密的策略才需要填充基本属性
					fill(con, strategyTemplate);
				}
			}
			// Caching runs in a separate loop after all fills, so if any fill throws, no template
			// from this call reaches the cache.
			for (StrategyTemplate strategyTemplate : list) {
				StrategyTemplateCache.add(strategyTemplate);
			}
			// The returned list holds the same objects that were passed to the cache.
			return list;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * Looks a template up by implementor. If none is found, fill ignores the null and null is
	 * returned. Unlike findAllStrategyTemplates, it fills regardless of the encrypted flag and
	 * does not touch the cache.
	 */
	public StrategyTemplate findStrategyTemplate(String implementor) {
		Connection con = null;
		try {
			con = getConnection();
			StrategyTemplate strategyTemplate = strategyTemplateDao.findStrategyTemplate(con, implementor);
			fill(con, strategyTemplate);
			return strategyTemplate;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * Same as the implementor lookup but keyed by name and version: it fills any template found
	 * and leaves the cache alone.
	 */
	public StrategyTemplate findStrategyTemplate(String name, String version) {
		Connection con = null;
		try {
			con = getConnection();
			StrategyTemplate strategyTemplate = strategyTemplateDao.findStrategyTemplate(con, name, version);
			fill(con, strategyTemplate);
			return strategyTemplate;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * Stores only the template row through the DAO's encrypted save; no parameters, controls,
	 * outputs or events are written, and the object is then cached.
	 */
	public void saveEncryptedStrategyTemplate(StrategyTemplate strategyTemplate) {
		Connection con = null;
		try {
			con = getConnection();
			con.setAutoCommit(false);
			strategyTemplateDao.saveEncryptedStrategyTemplate(con, strategyTemplate);
			con.commit();
			StrategyTemplateCache.add(strategyTemplate);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * Writes a full template in one transaction. The order is: the template row, the input
	 * parameter rows, each parameter's control and items, its validators, then output parameters
	 * and custom events.
	 */
	public void saveStrategyTemplate(StrategyTemplate strategyTemplate) {
		Connection con = null;
		try {
			con = getConnection();
			con.setAutoCommit(false);
			strategyTemplateDao.saveStrategyTemplate(con, strategyTemplate);
			// The input parameter map must not be null here, since it is iterated right after;
			// removeStrategyTemplate checks for null but this method does not.
			strategyTemplateDao.saveInputParams(con, strategyTemplate.getInputParams());
			for (InputParam inputParam : strategyTemplate.getInputParams().values()) {
				InputControl inputControl = inputParam.getInputControl();
				// The input type is matched case-insensitively, and the control is cast to the
				// matching class. A control of another class raises a ClassCastException, which
				// ends up as a RuntimeException without a commit.
				if (InputMode.COMBO.getId().equalsIgnoreCase(inputParam.getInputType())) {
					InputCombo inputCombo = (InputCombo) inputControl;
					strategyTemplateDao.saveCombo(con, inputCombo);
					// Choice items are saved after their owning combo control; radio and check
					// controls follow the same order.
					strategyTemplateDao.saveInputItems(con, inputCombo.getInputItems());
				} else if (InputMode.RADIO.getId().equalsIgnoreCase(inputParam.getInputType())) {
					InputRadio inputRadio = (InputRadio) inputControl;
					strategyTemplateDao.saveRadio(con, inputRadio);
					strategyTemplateDao.saveInputItems(con, inputRadio.getInputItems());
				} else if (InputMode.CHECK.getId().equalsIgnoreCase(inputParam.getInputType())) {
					InputCheck inputCheck = (InputCheck) inputControl;
					strategyTemplateDao.saveCheck(con, inputCheck);
					strategyTemplateDao.saveInputItems(con, inputCheck.getInputItems());
				} else if (InputMode.TEXT.getId().equalsIgnoreCase(inputParam.getInputType())) {
					InputText inputText = (InputText) inputControl;
					strategyTemplateDao.saveText(con, inputText);
				} else if (InputMode.DATETIME.getId().equalsIgnoreCase(inputParam.getInputType())) {
					InputDatetime inputDatetime = (InputDatetime) inputControl;
					strategyTemplateDao.saveDatetime(con, inputDatetime);
				} else if (InputMode.BOOLEAN.getId().equalsIgnoreCase(inputParam.getInputType())) {
					InputBoolean inputBoolean = (InputBoolean) inputControl;
					strategyTemplateDao.saveBoolean(con, inputBoolean);
				} else if (InputMode.DIRECTION.getId().equalsIgnoreCase(inputParam.getInputType())) {
					InputDirection inputDirection = (InputDirection) inputControl;
					strategyTemplateDao.saveDirection(con, inputDirection);
				} else if (InputMode.OFFSET.getId().equalsIgnoreCase(inputParam.getInputType())) {
					InputOffset inputOffset = (InputOffset) inputControl;
					strategyTemplateDao.saveOffset(con, inputOffset);
				} else if (InputMode.CYCLE.getId().equalsIgnoreCase(inputParam.getInputType())) {
					InputCycle inputCycle = (InputCycle) inputControl;
					strategyTemplateDao.saveCycle(con, inputCycle);
				}
				// Validators are saved for every parameter, including one whose type matches no
				// branch and so has no control row saved.
				strategyTemplateDao.saveValidators(con, inputParam.getValidators());
			}
			strategyTemplateDao.saveOutputParams(con, strategyTemplate.getOutputParams());
			strategyTemplateDao.saveCustomEvents(con, strategyTemplate.getCustomEvents());
			con.commit();
			StrategyTemplateCache.add(strategyTemplate);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * Mirrors saveStrategyTemplate, except that the template row is updated rather than saved; the
	 * child collections go through the same save calls.
	 */
	public void updateStrategyTemplate(StrategyTemplate strategyTemplate) {
		Connection con = null;
		try {
			con = getConnection();
			con.setAutoCommit(false);
			strategyTemplateDao.updateStrategyTemplate(con, strategyTemplate);
			strategyTemplateDao.saveInputParams(con, strategyTemplate.getInputParams());
			for (InputParam inputParam : strategyTemplate.getInputParams().values()) {
				InputControl inputControl = inputParam.getInputControl();
				if (InputMode.COMBO.getId().equalsIgnoreCase(inputParam.getInputType())) {
					InputCombo inputCombo = (InputCombo) inputControl;
					strategyTemplateDao.saveCombo(con, inputCombo);
					strategyTemplateDao.saveInputItems(con, inputCombo.getInputItems());
				} else if (InputMode.RADIO.getId().equalsIgnoreCase(inputParam.getInputType())) {
					InputRadio inputRadio = (InputRadio) inputControl;
					strategyTemplateDao.saveRadio(con, inputRadio);
					strategyTemplateDao.saveInputItems(con, inputRadio.getInputItems());
				} else if (InputMode.CHECK.getId().equalsIgnoreCase(inputParam.getInputType())) {
					InputCheck inputCheck = (InputCheck) inputControl;
					strategyTemplateDao.saveCheck(con, inputCheck);
					strategyTemplateDao.saveInputItems(con, inputCheck.getInputItems());
				} else if (InputMode.TEXT.getId().equalsIgnoreCase(inputParam.getInputType())) {
					InputText inputText = (InputText) inputControl;
					strategyTemplateDao.saveText(con, inputText);
				} else if (InputMode.DATETIME.getId().equalsIgnoreCase(inputParam.getInputType())) {
					InputDatetime inputDatetime = (InputDatetime) inputControl;
					strategyTemplateDao.saveDatetime(con, inputDatetime);
				} else if (InputMode.BOOLEAN.getId().equalsIgnoreCase(inputParam.getInputType())) {
					InputBoolean inputBoolean = (InputBoolean) inputControl;
					strategyTemplateDao.saveBoolean(con, inputBoolean);
				} else if (InputMode.DIRECTION.getId().equalsIgnoreCase(inputParam.getInputType())) {
					InputDirection inputDirection = (InputDirection) inputControl;
					strategyTemplateDao.saveDirection(con, inputDirection);
				} else if (InputMode.OFFSET.getId().equalsIgnoreCase(inputParam.getInputType())) {
					InputOffset inputOffset = (InputOffset) inputControl;
					strategyTemplateDao.saveOffset(con, inputOffset);
				} else if (InputMode.CYCLE.getId().equalsIgnoreCase(inputParam.getInputType())) {
					InputCycle inputCycle = (InputCycle) inputControl;
					strategyTemplateDao.saveCycle(con, inputCycle);
				}
				strategyTemplateDao.saveValidators(con, inputParam.getValidators());
			}
			strategyTemplateDao.saveOutputParams(con, strategyTemplate.getOutputParams());
			strategyTemplateDao.saveCustomEvents(con, strategyTemplate.getCustomEvents());
			con.commit();
			// After commit the passed object is marked both encrypted and decrypted before it
			// replaces the cached entry.
			strategyTemplate.setEncrypted(true);
			strategyTemplate.setDecrypted(true);
			StrategyTemplateCache.add(strategyTemplate);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * Resets a template's descriptive fields and removes its input parameters, output parameters
	 * and custom events, both in the database and in memory, then re-caches it.
	 */
	public void backEncryptedStrategyTemplateToBorn(StrategyTemplate strategyTemplate) {
		Connection con = null;
		try {
			con = getConnection();
			con.setAutoCommit(false);

			// The fields are changed on the object before the database write, so if the
			// transaction fails the caller's object keeps these blank and -1 values while the
			// stored row does not.
			strategyTemplate.setDesc("");
			strategyTemplate.setOutputMode("");
			strategyTemplate.setContractNumber(-1);
			strategyTemplate.setOutputPeriod(-1l);

			strategyTemplateDao.updateStrategyTemplate(con, strategyTemplate);
			Map<String, InputParam> inputParams = strategyTemplate.getInputParams();
			if (inputParams != null) {
				// Rows are deleted by the template's primary key and the in-memory map is cleared
				// to match; a null collection is skipped on both sides.
				strategyTemplateDao.removeInputParams(con, strategyTemplate.getPrimaryKey());
				inputParams.clear();
			}
			if (strategyTemplate.getOutputParams() != null) {
				strategyTemplateDao.removeOutputParams(con, strategyTemplate.getPrimaryKey());
				strategyTemplate.getOutputParams().clear();
			}
			if (strategyTemplate.getCustomEvents() != null) {
				strategyTemplateDao.removeCustomEvents(con, strategyTemplate.getPrimaryKey());
				strategyTemplate.getCustomEvents().clear();
			}
			con.commit();
			// The same object, now stripped of its child collections, is what the cache holds
			// afterwards.
			StrategyTemplateCache.add(strategyTemplate);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * Records the pairing of a template key and a user key in one transaction; the cache is not
	 * involved.
	 */
	public void savaStrategyTemplateDecryptedUser(String strategyTemplateKey, String userKey) {
		Connection con = null;
		try {
			con = getConnection();
			con.setAutoCommit(false);
			strategyTemplateDao.savaStrategyTemplateDecryptedUser(con, strategyTemplateKey, userKey);
			con.commit();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * Deletes all stored decrypter records in one transaction, with no cache change.
	 */
	public void removeAllDecrypters() {
		Connection con = null;
		try {
			con = getConnection();
			con.setAutoCommit(false);
			strategyTemplateDao.removeAllDecrypters(con);
			con.commit();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * Attaches child data to a loaded template on the caller's connection. It loads the input
	 * parameters, then for each one its typed control and its validators. Output parameters and
	 * custom events are loaded last. A null template is a no-op.
	 */
	private void fill(Connection con, StrategyTemplate strategyTemplate) {
		if (strategyTemplate == null) {
			return;
		}
		Map<String, InputParam> inputParams = strategyTemplateDao.findInputParams(con, strategyTemplate);
		strategyTemplate.setInputParams(inputParams);
		// The map returned by findInputParams is iterated without a null check, so the DAO has to
		// return an empty map when there are no parameters.
		for (InputParam inputParam : inputParams.values()) {
			InputControl inputControl = null;
			if (InputMode.COMBO.getId().equalsIgnoreCase(inputParam.getInputType())) {
				// Each control finder is keyed by the parameter's primary key, not the template's,
				// so controls belong to individual parameters.
				inputControl = strategyTemplateDao.findCombo(con, inputParam.getPrimaryKey());
			} else if (InputMode.RADIO.getId().equalsIgnoreCase(inputParam.getInputType())) {
				inputControl = strategyTemplateDao.findRadio(con, inputParam.getPrimaryKey());
			} else if (InputMode.CHECK.getId().equalsIgnoreCase(inputParam.getInputType())) {
				inputControl = strategyTemplateDao.findCheck(con, inputParam.getPrimaryKey());
			} else if (InputMode.TEXT.getId().equalsIgnoreCase(inputParam.getInputType())) {
				inputControl = strategyTemplateDao.findText(con, inputParam.getPrimaryKey());
			} else if (InputMode.DATETIME.getId().equalsIgnoreCase(inputParam.getInputType())) {
				inputControl = strategyTemplateDao.findDatetime(con, inputParam.getPrimaryKey());
			} else if (InputMode.BOOLEAN.getId().equalsIgnoreCase(inputParam.getInputType())) {
				inputControl = strategyTemplateDao.findBoolean(con, inputParam.getPrimaryKey());
			} else if (InputMode.DIRECTION.getId().equalsIgnoreCase(inputParam.getInputType())) {
				inputControl = strategyTemplateDao.findDirection(con, inputParam.getPrimaryKey());
			} else if (InputMode.OFFSET.getId().equalsIgnoreCase(inputParam.getInputType())) {
				inputControl = strategyTemplateDao.findOffset(con, inputParam.getPrimaryKey());
			} else if (InputMode.CYCLE.getId().equalsIgnoreCase(inputParam.getInputType())) {
				inputControl = strategyTemplateDao.findCycle(con, inputParam.getPrimaryKey());
			}
			// An input type that matches no branch leaves the control null and unlinked, yet its
			// validators are still loaded below.
			if (inputControl != null) {
				// The link is set in both directions so that code holding either the control or
				// the parameter can reach the other.
				inputControl.setInputParam(inputParam);
				inputParam.setInputControl(inputControl);
			}

			// Validators are read per parameter by its primary key and replace whatever list the
			// parameter held before.
			List<InputValidator> validators = strategyTemplateDao.findValidators(con, inputParam.getPrimaryKey());
			inputParam.setValidators(validators);
		}
		Map<String, OutputParam> outputParams = strategyTemplateDao.findOutputParams(con, strategyTemplate);
		strategyTemplate.setOutputParams(outputParams);

		Map<String, CustomEvent> customEvents = strategyTemplateDao.findCustomEvents(con, strategyTemplate);
		strategyTemplate.setCustomEvents(customEvents);
	}
}
