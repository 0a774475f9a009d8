/*
 * Stores and loads strategy templates and the definitions hanging off them, using a JDBC
 * connection supplied by the caller and one statement per method call. A template row owns input
 * parameters, output parameters and custom events through its generated key. Each input parameter
 * owns input controls (combo, radio, check, text, datetime, boolean, direction, offset, cycle) and
 * validators, and combo, radio and check controls also own item rows. Saving runs top down: each
 * save writes the database-generated key back into the object passed in, and the next level reads
 * that key from its parent, so the template is saved before its params, params before their
 * controls and validators, and controls before their items. Loading follows the same foreign keys,
 * and deleting runs them bottom up; every public method wraps any Throwable in DBException and
 * none commits or rolls back.
 */
package com.lanlazo.stp.biz.strategy;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.biz.login.User;
import com.lanlazo.stp.exception.DBException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields, so all state passes through the Connection and the model objects handed to
 * each method; close and count come from CommonDao.
 */
public class StrategyTemplateDao extends CommonDao {

    /**
     * @param paramId customstrategyparam's id
     */
    public InputCombo findCombo( Connection con, String paramId ){
        // Both resources start as null so the finally block can pass them to close even when
        // prepareStatement throws before either one is assigned.
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // The combo is found by its owning parameter key rather than by its own id, and the
            // left join returns one row per item, each row repeating the combo's own columns.
            String sql = "select a.id controlid,a.height,a.width,a.enabled,a.visible,a.readonly,a.tooltip,a.selectindex" +
                    ",a.selectkey,b.id itemid,b.controltype,b.key,b.value,b.sequence from combo a left join item b on" +
                    " a.id = b.controlkey where a.customstrategyparamkey=? and b.controltype='combo'";
            ps = con.prepareStatement(sql);
            ps.setString(1,paramId);
            rs = ps.executeQuery();
            // Stays null when the query returns no row, and that null is what the caller gets
            // back.
            InputCombo obj = null;
            while(rs.next()){
                // Only the first row builds the control, because the control columns repeat on
                // every row; later rows only add items. Example: a combo with three items gives
                // three rows, which become one InputCombo holding three InputItems.
                if(obj==null){
                    obj = new InputCombo();
                    obj.setPrimaryKey(rs.getString("controlid"));
                    obj.setHeight(rs.getInt("height"));
                    obj.setWidth(rs.getInt("width"));
                    obj.setEnabled(rs.getBoolean("enabled"));
                    obj.setVisible(rs.getBoolean("visible"));
                    obj.setReadonly(rs.getBoolean("readonly"));
                    obj.setTooltip(rs.getString("tooltip"));
                    obj.setSelectIndex(rs.getInt("selectindex"));
                    // The query selects selectkey in lower case; JDBC matches column labels
                    // regardless of case, so this label still finds it.
                    obj.setSelectKey(rs.getString("selectKey"));
                }
                // A null item id means the left join found no item for this row, so only the
                // control is kept.
                String itemId = rs.getString("itemid");
                if(itemId!=null){
                    InputItem item = new InputItem();
                    item.setPrimaryKey(itemId);
                    // The control type comes from the literal, which matches the controltype
                    // filter in the query, instead of being read from the row.
                    item.setControlType("combo");
                    item.setKey(rs.getString("key"));
                    item.setValue(rs.getString("value"));
                    item.setSequence(rs.getInt("sequence"));
                    // Each item points back to its control and is also added to the control's own
                    // list, so the graph links both ways; this relies on getInputItems returning a
                    // list on a new control.
                    item.setInputControl(obj);
                    obj.getInputItems().add(item);
                }
            }
            return obj;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            // The connection slot is null because the caller owns con and may go on using it for
            // further calls.
            close(null,ps,rs);
        }
    }
    /**
     * @param paramId customstrategyparam's id
     */
    public InputRadio findRadio( Connection con, String paramId ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // Same row folding as findCombo, but the radio table has no readonly column, so that
            // property is never set here.
            String sql = "select a.id controlid,a.height,a.width,a.enabled,a.visible,a.tooltip,a.selectindex" +
                    ",a.selectkey,b.id itemid,b.controltype,b.key,b.value,b.sequence from radio a left join item b on" +
                    " a.id = b.controlkey where a.customstrategyparamkey=? and b.controltype='radio'";
            ps = con.prepareStatement(sql);
            ps.setString(1,paramId);
            rs = ps.executeQuery();
            InputRadio obj = null;
            while(rs.next()){
                if(obj==null){
                    // Built once from the first row; every further row only adds an item.
                    obj = new InputRadio();
                    obj.setPrimaryKey(rs.getString("controlid"));
                    obj.setHeight(rs.getInt("height"));
                    obj.setWidth(rs.getInt("width"));
                    obj.setEnabled(rs.getBoolean("enabled"));
                    obj.setVisible(rs.getBoolean("visible"));
                    obj.setTooltip(rs.getString("tooltip"));
                    obj.setSelectIndex(rs.getInt("selectindex"));
                    obj.setSelectKey(rs.getString("selectKey"));
                }
                String itemId = rs.getString("itemid");
                if(itemId!=null){
                    InputItem item = new InputItem();
                    item.setPrimaryKey(itemId);
                    // Items of a radio are tagged with the radio control type so that
                    // saveInputItems writes them back under the same type.
                    item.setControlType("radio");
                    item.setKey(rs.getString("key"));
                    item.setValue(rs.getString("value"));
                    item.setSequence(rs.getInt("sequence"));
                    item.setInputControl(obj);
                    obj.getInputItems().add(item);
                }
            }
            return obj;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }
    /**
     * @param paramId customstrategyparam's id
     */
    public InputCheck findCheck( Connection con, String paramId ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // The check table stores selections as the text columns selectindexes and selectkeys
            // instead of a single index and key.
            String sql = "select a.id controlid,a.height,a.width,a.enabled,a.visible,a.tooltip,a.selectindexes" +
                    ",a.selectkeys,b.id itemid,b.controltype,b.key,b.value,b.sequence from check a left join item b on" +
                    " a.id = b.controlkey where a.customstrategyparamkey=? and b.controltype='check'";
            ps = con.prepareStatement(sql);
            ps.setString(1,paramId);
            rs = ps.executeQuery();
            InputCheck obj = null;
            while(rs.next()){
                if(obj==null){
                    obj = new InputCheck();
                    obj.setPrimaryKey(rs.getString("controlid"));
                    obj.setHeight(rs.getInt("height"));
                    obj.setWidth(rs.getInt("width"));
                    obj.setEnabled(rs.getBoolean("enabled"));
                    obj.setVisible(rs.getBoolean("visible"));
                    obj.setTooltip(rs.getString("tooltip"));
                    // Read as a string, not an int, because a check control can hold several
                    // selections in one column.
                    obj.setSelectIndexes(rs.getString("selectindexes"));
                    obj.setSelectKeys(rs.getString("selectKeys"));
                }
                String itemId = rs.getString("itemid");
                if(itemId!=null){
                    InputItem item = new InputItem();
                    item.setPrimaryKey(itemId);
                    item.setControlType("check");
                    item.setKey(rs.getString("key"));
                    item.setValue(rs.getString("value"));
                    item.setSequence(rs.getInt("sequence"));
                    item.setInputControl(obj);
                    // Same back-link and list add as in findCombo, so each loaded item knows its
                    // check control.
                    obj.getInputItems().add(item);
                }
            }
            return obj;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }
    /**
     * @param paramId customstrategyparam's id
     */
    public InputText findText( Connection con, String paramId ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // Text controls have no item rows, so this is a single-table query on the owning
            // parameter key.
            String sql = "select a.id controlid,a.height,a.width,a.enabled,a.visible,a.readonly,a.tooltip,a.value" +
                    ",a.mulit,a.hscroll,a.vscroll,a.border,a.align from text a where a.customstrategyparamkey=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,paramId);
            rs = ps.executeQuery();
            InputText obj = null;
            // Uses if rather than while, so only the first matching row is mapped and any later
            // row for the same parameter is ignored.
            if(rs.next()){
                obj = new InputText();
                obj.setPrimaryKey(rs.getString("controlid"));
                obj.setHeight(rs.getInt("height"));
                obj.setWidth(rs.getInt("width"));
                obj.setEnabled(rs.getBoolean("enabled"));
                obj.setVisible(rs.getBoolean("visible"));
                obj.setReadonly(rs.getBoolean("readonly"));
                obj.setTooltip(rs.getString("tooltip"));
                obj.setValue(rs.getString("value"));
                // Column and property keep the spelling mulit as they stand in the schema and the
                // model.
                obj.setMulit(rs.getBoolean("mulit"));
                obj.setHscroll(rs.getBoolean("hscroll"));
                obj.setVscroll(rs.getBoolean("vscroll"));
                obj.setBorder(rs.getBoolean("border"));
                obj.setAlign(rs.getString("align"));
            }
            return obj;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }
    /**
     * @param paramId customstrategyparam's id
     */
    public InputDatetime findDatetime( Connection con, String paramId ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // Single-table lookup like findText; the format and style columns are copied as text.
            String sql = "select a.id controlid,a.height,a.width,a.enabled,a.visible,a.tooltip,a.value,a.format," +
                    "a.border,a.style from datetime a where a.customstrategyparamkey=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,paramId);
            rs = ps.executeQuery();
            InputDatetime obj = null;
            // Only the first row is mapped; null is returned when the parameter has no datetime
            // control.
            if(rs.next()){
                obj = new InputDatetime();
                obj.setPrimaryKey(rs.getString("controlid"));
                obj.setHeight(rs.getInt("height"));
                obj.setWidth(rs.getInt("width"));
                obj.setEnabled(rs.getBoolean("enabled"));
                obj.setVisible(rs.getBoolean("visible"));
                obj.setTooltip(rs.getString("tooltip"));
                obj.setValue(rs.getString("value"));
                obj.setFormat(rs.getString("format"));
                obj.setBorder(rs.getBoolean("border"));
                obj.setStyle(rs.getString("style"));
            }
            return obj;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }
    /**
     * @param paramId customstrategyparam's id
     */
    public InputBoolean findBoolean( Connection con, String paramId ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // Boolean controls carry no layout columns, only the stored state and the two text
            // values for true and false.
            String sql = "select a.id controlid,a.value,a.truevalue,a.falsevalue from boolean a where a.customstrategyparamkey=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,paramId);
            rs = ps.executeQuery();
            InputBoolean obj = null;
            if(rs.next()){
                obj = new InputBoolean();
                obj.setPrimaryKey(rs.getString("controlid"));
                // The stored state is read with getBoolean, while truevalue and falsevalue are
                // copied as strings.
                obj.setValue(rs.getBoolean("value"));
                obj.setTrueValue(rs.getString("truevalue"));
                obj.setFalseValue(rs.getString("falsevalue"));
            }
            return obj;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }
    /**
     * @param paramId customstrategyparam's id
     */
    public InputDirection findDirection( Connection con, String paramId ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // Same shape as findBoolean, but the value column is an integer.
            String sql = "select a.id controlid,a.value,a.longvalue,a.shortvalue from direction a where a.customstrategyparamkey=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,paramId);
            rs = ps.executeQuery();
            InputDirection obj = null;
            if(rs.next()){
                obj = new InputDirection();
                obj.setPrimaryKey(rs.getString("controlid"));
                // Read with getInt; a SQL NULL in this column comes back as 0.
                obj.setValue(rs.getInt("value"));
                obj.setLongValue(rs.getString("longvalue"));
                obj.setShortValue(rs.getString("shortvalue"));
            }
            return obj;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }
    /**
     * @param paramId customstrategyparam's id
     */
    public InputOffset findOffset( Connection con, String paramId ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // Same shape as findDirection, with openvalue and closevalue as the two text columns.
            String sql = "select a.id controlid,a.value,a.openvalue,a.closevalue from offset a where a.customstrategyparamkey=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,paramId);
            rs = ps.executeQuery();
            InputOffset obj = null;
            if(rs.next()){
                obj = new InputOffset();
                obj.setPrimaryKey(rs.getString("controlid"));
                // Read with getInt, so a NULL value is indistinguishable from a stored 0.
                obj.setValue(rs.getInt("value"));
                obj.setOpenValue(rs.getString("openvalue"));
                obj.setCloseValue(rs.getString("closevalue"));
            }
            return obj;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }
    /**
     * @param paramId customstrategyparam's id
     */
    public InputCycle findCycle( Connection con, String paramId ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // The cycle table holds only a value and a readonly flag.
            String sql = "select a.id controlid,a.value,a.readonly from cycle a where a.customstrategyparamkey=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,paramId);
            rs = ps.executeQuery();
            InputCycle obj = null;
            if(rs.next()){
                obj = new InputCycle();
                obj.setPrimaryKey(rs.getString("controlid"));
                // Unlike direction and offset, this value is read as a string.
                obj.setValue(rs.getString("value"));
                obj.setReadonly(rs.getBoolean("readonly"));
            }
            return obj;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    /**
     * Returns every validator of one parameter, in whatever order the database yields rows; there
     * is no ORDER BY, so sequence is loaded but does not sort the list. The validators' link to
     * their input parameter is not set here, and saveValidators reads that link, so a caller that
     * saves loaded validators again must set it first.
     */
    public List<InputValidator> findValidators( Connection con, String paramId ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            String sql = "select a.id,a.type,a.message,a.shortcircuit,a.sequence,a.args from validator a where a.customstrategyparamkey=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,paramId);
            rs = ps.executeQuery();
            // Created before the loop so that a parameter with no validators gives an empty list
            // rather than null.
            List<InputValidator> list = new ArrayList<InputValidator>();
            while(rs.next()){
                InputValidator obj = new InputValidator();
                obj.setPrimaryKey(rs.getString("id"));
                obj.setType(rs.getString("type"));
                obj.setMessage(rs.getString("message"));
                obj.setShortCircuit(rs.getBoolean("shortcircuit"));
                obj.setSequence(rs.getInt("sequence"));
                obj.setArgs(rs.getString("args"));
                list.add(obj);
            }
            return list;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    /**
     * Builds the input parameters of one template, keyed by each parameter's key; the template's
     * primary key must already be set because it is the only filter.
     */
    public Map<String,StrategyTemplate.InputParam> findInputParams( Connection con, StrategyTemplate strategyTemplate ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // No ORDER BY, so map order follows the database's row order and not the sequence
            // column.
            String sql = "select a.customstrategyparamkey,a.key,a.label,a.type,a.inputtype,a.desc,a.sequence," +
                    "a.updatable, a.each from customstrategyparamin a where a.strategytemplatekey =?";
            ps = con.prepareStatement(sql);
            ps.setString(1,strategyTemplate.getPrimaryKey());
            rs = ps.executeQuery();
            // A LinkedHashMap keeps insertion order. Example: rows with keys a, b and then a again
            // give the order a, b, with the second a's object as the value under a, since put
            // replaces the value but keeps the first position.
            Map<String,StrategyTemplate.InputParam> params = new LinkedHashMap<String,StrategyTemplate.InputParam>();
            while(rs.next()){
                StrategyTemplate.InputParam obj = new StrategyTemplate.InputParam();
                // The primary key comes from the customstrategyparamkey column, which is the
                // paramId that the find methods for controls and validators expect.
                obj.setPrimaryKey(rs.getString("customstrategyparamkey"));
                obj.setKey(rs.getString("key"));
                obj.setLabel(rs.getString("label"));
                obj.setInputType(rs.getString("inputtype"));
                obj.setDesc(rs.getString("desc"));
                obj.setSequence(rs.getInt("sequence"));
                obj.setUpdatable(rs.getBoolean("updatable"));
                obj.setEach(rs.getBoolean("each"));
                obj.setType(rs.getString("type"));
                // Each parameter points back to the template passed in; saveInputParams reads this
                // link to bind strategytemplatekey.
                obj.setStrategyTemplate(strategyTemplate);
                params.put(obj.getKey(),obj);
            }
            return params;

        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    /**
     * Loads output parameters the same way as findInputParams, with the method and type columns in
     * place of the input-only columns.
     */
    public Map<String,StrategyTemplate.OutputParam> findOutputParams( Connection con, StrategyTemplate strategyTemplate ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            String sql = "select a.customstrategyparamkey,a.key,a.label,a.desc,a.sequence,a.method,a.type " +
                    "from customstrategyparamout a where a.strategytemplatekey =?";
            ps = con.prepareStatement(sql);
            ps.setString(1,strategyTemplate.getPrimaryKey());
            rs = ps.executeQuery();
            // Same LinkedHashMap rule: row order is kept and a repeated key keeps its first
            // position but takes the later object.
            Map<String,StrategyTemplate.OutputParam> params = new LinkedHashMap<String,StrategyTemplate.OutputParam>();
            while(rs.next()){
                StrategyTemplate.OutputParam obj = new StrategyTemplate.OutputParam();
                obj.setPrimaryKey(rs.getString("customstrategyparamkey"));
                obj.setKey(rs.getString("key"));
                obj.setLabel(rs.getString("label"));
                obj.setDesc(rs.getString("desc"));
                obj.setSequence(rs.getInt("sequence"));
                obj.setMethod(rs.getString("method"));
                obj.setType(rs.getString("type"));
                // The back-link is read again by saveOutputParams when these objects are saved.
                obj.setStrategyTemplate(strategyTemplate);
                params.put(obj.getKey(),obj);
            }
            return params;

        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    /**
     * Loads a template's custom events keyed by event key; the id column is aliased customeventid
     * and used as the primary key.
     */
    public Map<String,CustomEvent> findCustomEvents( Connection con, StrategyTemplate strategyTemplate ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // The label column is not selected; saveCustomEvents always writes it as null.
            String sql = "select a.id customeventid,a.key,a.name,a.desc,a.sequence from customstrategyevent a where a" +
                    ".strategytemplatekey =?";
            ps = con.prepareStatement(sql);
            ps.setString(1,strategyTemplate.getPrimaryKey());
            rs = ps.executeQuery();
            Map<String,CustomEvent> customEvents = new LinkedHashMap<String,CustomEvent>();
            while(rs.next()){
                CustomEvent obj = new CustomEvent();
                obj.setPrimaryKey(rs.getString("customeventid"));
                obj.setKey(rs.getString("key"));
                obj.setName(rs.getString("name"));
                obj.setDesc(rs.getString("desc"));
                obj.setSequence(rs.getInt("sequence"));
                // Linking to the template lets saveCustomEvents bind strategytemplatekey from the
                // event itself.
                obj.setStrategyTemplate(strategyTemplate);
                customEvents.put(obj.getKey(),obj);
            }
            return customEvents;

        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    /**
     * Looks a template up by implementor and returns the first match or null. jarpath and
     * encrypted are not selected, so those properties stay as a new StrategyTemplate has them.
     */
    public StrategyTemplate findStrategyTemplate( Connection con, String implementor ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
			// The name columns of the template and user tables are aliased sname and uname so that
			// getString by label can tell them apart.
			String sql = "SELECT a.strategytemplatekey,a.type,a.name sname,a.interface,a.implementor,a.version," +
                    "a.apptype,a.path,a.updatetime,a.desc,a.outputmode,a.outputperiod,a.contractnumber,a.enable," +
                    "b.userkey,b.username,b.password,b.name uname,b.role FROM strategytemplate a left join userinfo " +
                    "b on a.creator=b.userkey WHERE a.implementor=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,implementor);
            rs = ps.executeQuery();
            StrategyTemplate obj = null;
            // Only the first row is used if several templates share the implementor.
            if(rs.next()){
                obj = new StrategyTemplate();
                obj.setPrimaryKey(rs.getString("strategytemplatekey"));
                obj.setType(rs.getString("type"));
                obj.setName(rs.getString("sname"));
                obj.setName(rs.getString("sname"));
                obj.setIface(rs.getString("interface"));
                obj.setImplementor(rs.getString("implementor"));
                obj.setVersion(rs.getString("version"));
                obj.setApptype(rs.getString("apptype"));
                obj.setPath(rs.getString("path"));
                obj.setUpdateTime(rs.getTimestamp("updatetime"));
                obj.setDesc(rs.getString("desc"));
                obj.setOutputMode(rs.getString("outputmode"));
                // Read as int here, while findAllStrategyTemplates reads the same column with
                // getLong.
                obj.setOutputPeriod(rs.getInt("outputperiod"));
                obj.setContractNumber(rs.getInt("contractnumber"));
                obj.setEnable(rs.getBoolean("enable"));
                // The left join leaves userkey null when creator has no matching user row; in that
                // case no creator is attached and getCreator stays unset.
                String userkey = rs.getString("userkey");
                if(userkey!=null){
                    User user = new User();
                    user.setPrimaryKey(rs.getString("userkey"));
                    user.setUsername(rs.getString("username"));
                    // The creator's password column is copied into the User object along with the
                    // other user fields.
                    user.setPassword(rs.getString("password"));
                    user.setName(rs.getString("uname"));
                    user.setRole(rs.getString("role"));
                    obj.setCreator(user);
                }

            }
            return obj;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    /**
     * Same mapping as the implementor lookup, but keyed by name and version, and it also reads
     * jarpath and encrypted. jarpath is copied as is, so it may be null here, unlike in
     * findAllStrategyTemplates.
     */
    public StrategyTemplate findStrategyTemplate( Connection con, String name, String version ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
			String sql = "SELECT a.strategytemplatekey,a.type,a.name sname,a.interface,a.implementor,a.version," +
                    "a.apptype,a.path,a.updatetime,a.desc,a.outputmode,a.outputperiod,a.contractnumber,a.enable,a.jarpath,a.encrypted," +
                    "b.userkey,b.username,b.password,b.name uname,b.role FROM strategytemplate a left join userinfo " +
                    "b on a.creator=b.userkey WHERE a.name=? AND a.version=? ";
            // Both parameters are bound as strings in the order name then version, matching the
            // placeholders.
            ps = con.prepareStatement(sql);
            ps.setString(1,name);
            ps.setString(2,version);
            rs = ps.executeQuery();
            StrategyTemplate obj = null;
            // Only the first row is mapped; null is returned when no template has that name and
            // version.
            if(rs.next()){
                obj = new StrategyTemplate();
                obj.setPrimaryKey(rs.getString("strategytemplatekey"));
                obj.setType(rs.getString("type"));
                obj.setName(rs.getString("sname"));
                obj.setIface(rs.getString("interface"));
                obj.setImplementor(rs.getString("implementor"));
                obj.setVersion(rs.getString("version"));
                obj.setApptype(rs.getString("apptype"));
                obj.setPath(rs.getString("path"));
                obj.setUpdateTime(rs.getTimestamp("updatetime"));
                obj.setDesc(rs.getString("desc"));
                obj.setOutputMode(rs.getString("outputmode"));
                obj.setOutputPeriod(rs.getInt("outputperiod"));
                obj.setContractNumber(rs.getInt("contractnumber"));
                obj.setEnable(rs.getBoolean("enable"));
                obj.setJarpath(rs.getString("jarpath"));
                // encrypted is read here but never written by saveStrategyTemplate; only
                // saveEncryptedStrategyTemplate sets that column.
                obj.setEncrypted(rs.getBoolean("encrypted"));
                String userkey = rs.getString("userkey");
                // As in the other lookup, a creator is attached only when the join found a user
                // row.
                if(userkey!=null){
                    User user = new User();
                    user.setPrimaryKey(rs.getString("userkey"));
                    user.setUsername(rs.getString("username"));
                    user.setPassword(rs.getString("password"));
                    user.setName(rs.getString("uname"));
                    user.setRole(rs.getString("role"));
                    obj.setCreator(user);
                }

            }
            return obj;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    /**
     * Lists templates whose type equals the literal in the WHERE clause, sorted by name, then
     * interface, then version, each with its creator when one exists. An empty list comes back
     * when none match.
     */
    public List<StrategyTemplate> findAllStrategyTemplates( Connection con ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
			String sql = "select a.strategytemplatekey,a.type,a.name sname,a.interface,a.implementor,a.version," +
                    "a.apptype,a.path,a.updatetime,a.desc,a.outputmode,a.outputperiod,a.contractnumber," +
                    "a.enable,a.jarpath,a.encrypted,b.userkey,b.username,b.password,b.name uname,b.role   FROM strategytemplate a left join" +
                    " userinfo b on a.creator=b.userkey   where a.type='90'  order by a.name,a.interface,a.version";
            ps = con.prepareStatement(sql);
            // No parameters are bound because the filter is a literal inside the SQL.
            rs = ps.executeQuery();
            List<StrategyTemplate> list = new ArrayList<StrategyTemplate>();
            while(rs.next()){
                StrategyTemplate obj = new StrategyTemplate();
                obj.setPrimaryKey(rs.getString("strategytemplatekey"));
                obj.setType(rs.getString("type"));
                obj.setName(rs.getString("sname"));
                obj.setIface(rs.getString("interface"));
                obj.setImplementor(rs.getString("implementor"));
                obj.setVersion(rs.getString("version"));
                obj.setApptype(rs.getString("apptype"));
                obj.setPath(rs.getString("path"));
                obj.setUpdateTime(rs.getTimestamp("updatetime"));
                obj.setDesc(rs.getString("desc"));
                obj.setOutputMode(rs.getString("outputmode"));
                // Read as long here, while the single-template lookups read it as int.
                obj.setOutputPeriod(rs.getLong("outputperiod"));
                obj.setContractNumber(rs.getInt("contractnumber"));
                obj.setEnable(rs.getBoolean("enable"));
                obj.setEncrypted(rs.getBoolean("encrypted"));
                // A null jarpath becomes an empty string, the same normalisation
                // saveStrategyTemplate applies on write, so callers of these two see an empty
                // string instead of null.
                obj.setJarpath(rs.getString("jarpath") == null ? "" : rs.getString("jarpath"));
                String userkey = rs.getString("userkey");
                // Same creator rule as the single lookups: null userkey means no creator.
                if(userkey!=null){
                    User user = new User();
                    user.setPrimaryKey(rs.getString("userkey"));
                    user.setUsername(rs.getString("username"));
                    user.setPassword(rs.getString("password"));
                    user.setName(rs.getString("uname"));
                    user.setRole(rs.getString("role"));
                    obj.setCreator(user);
                }
                list.add(obj);
            }
            return list;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    /**
     * Queues one insert per item and sends them with a single executeBatch. The id column is given
     * null and no generated keys are requested, so the InputItem objects keep whatever primary key
     * they already had.
     */
    public int saveInputItems( Connection con, List<InputItem> list ){
        PreparedStatement ps = null;
        try{
            // Column order here fixes the order of the five setters below.
            String sql = "INSERT INTO item(id,controltype,controlkey,key,value,sequence) VALUES(null,?,?,?,?,?)";
            ps = con.prepareStatement(sql);
            for(InputItem obj : list){
                // Restarted for each item because every batch entry rebinds all five parameters
                // from 1.
                int index = 1;
                ps.setString(index++,obj.getControlType());
                // The foreign key comes from the item's control, so the control must be saved
                // first for its generated key to be set; an item with no control fails here and is
                // wrapped in DBException.
                ps.setString(index++,obj.getInputControl().getPrimaryKey());
                ps.setString(index++,obj.getKey());
                ps.setString(index++,obj.getValue());
                ps.setInt(index++,obj.getSequence());
                ps.addBatch();
            }
            int[] arr = ps.executeBatch();
            // executeBatch returns one update count per queued item, and the inherited count
            // helper reduces that array to the int returned.
            return count(arr);
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,null);
        }
    }

    /**
     * Inserts one combo for an already saved input parameter and writes the generated id back into
     * the control, so its items can then be saved with saveInputItems.
     */
    public int saveCombo( Connection con, InputCombo control ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            String sql = "INSERT INTO combo(id,customstrategyparamkey,height,width,enabled,visible,readonly,tooltip,selectIndex,selectKey) VALUES(null,?,?,?,?,?,?,?,?,?)";
            // RETURN_GENERATED_KEYS is needed to read back the id the database assigns for the
            // null in the id column.
            ps = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            int index = 1;
            // Binds the owning parameter's key, so saveInputParams must already have set it.
            ps.setString(index++,control.getInputParam().getPrimaryKey());
            ps.setInt(index++,control.getHeight());
            ps.setInt(index++,control.getWidth());
            ps.setBoolean(index++,control.isEnabled());
            ps.setBoolean(index++,control.isVisible());
            ps.setBoolean(index++,control.isReadonly());
            ps.setString(index++,control.getTooltip());
            ps.setInt(index++,control.getSelectIndex());
            ps.setString(index++,control.getSelectKey());
            // The row count, normally 1 for a single insert.
            int result = ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            // When the driver returns no key, the control's primary key is left unchanged.
            if(rs.next()){
                String primaryKey = rs.getString(1);
                // The generated key is read as a string and stored on the control, which
                // saveInputItems then binds as controlkey.
                control.setPrimaryKey(primaryKey);
            }
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    public int saveRadio( Connection con, InputRadio control ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // Same as saveCombo minus the readonly column, which the radio table does not have.
            String sql = "INSERT INTO radio(id,customstrategyparamkey,height,width,enabled,visible,tooltip,selectIndex,selectKey) VALUES(null,?,?,?,?,?,?,?,?)";
            ps = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            int index = 1;
            ps.setString(index++,control.getInputParam().getPrimaryKey());
            ps.setInt(index++,control.getHeight());
            ps.setInt(index++,control.getWidth());
            ps.setBoolean(index++,control.isEnabled());
            ps.setBoolean(index++,control.isVisible());
            ps.setString(index++,control.getTooltip());
            ps.setInt(index++,control.getSelectIndex());
            ps.setString(index++,control.getSelectKey());
            // Returns the insert's row count; the generated id is written to the control just
            // below.
            int result = ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            if(rs.next()){
                String primaryKey = rs.getString(1);
                // Needed before the radio's items are saved, since each item binds its control's
                // primary key.
                control.setPrimaryKey(primaryKey);
            }
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    public int saveCheck( Connection con, InputCheck control ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // The check table takes selectIndexes and selectKeys as text, matching how findCheck
            // reads them back.
            String sql = "INSERT INTO check(id,customstrategyparamkey,height,width,enabled,visible,tooltip,selectIndexes,selectKeys) VALUES(null,?,?,?,?,?,?,?,?)";
            ps = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            int index = 1;
            ps.setString(index++,control.getInputParam().getPrimaryKey());
            ps.setInt(index++,control.getHeight());
            ps.setInt(index++,control.getWidth());
            ps.setBoolean(index++,control.isEnabled());
            ps.setBoolean(index++,control.isVisible());
            ps.setString(index++,control.getTooltip());
            // Bound with setString, keeping several selections in one column.
            ps.setString(index++,control.getSelectIndexes());
            ps.setString(index++,control.getSelectKeys());
            int result = ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            if(rs.next()){
                String primaryKey = rs.getString(1);
                // Needed before the check's items are saved, since each item binds its control's
                // primary key.
                control.setPrimaryKey(primaryKey);
            }
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    public int saveText( Connection con, InputText control ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // Thirteen placeholders follow the null id; the setters below must keep exactly this
            // column order.
            String sql = "INSERT INTO text(id,customstrategyparamkey,height,width,enabled,visible,readonly,tooltip,value,mulit,hscroll,vscroll,border,align) VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            ps = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            int index = 1;
            ps.setString(index++,control.getInputParam().getPrimaryKey());
            ps.setInt(index++,control.getHeight());
            ps.setInt(index++,control.getWidth());
            ps.setBoolean(index++,control.isEnabled());
            ps.setBoolean(index++,control.isVisible());
            ps.setBoolean(index++,control.isReadonly());
            ps.setString(index++,control.getTooltip());
            ps.setString(index++,control.getValue());
            // Property and column keep the spelling mulit as they stand.
            ps.setBoolean(index++,control.isMulit());
            ps.setBoolean(index++,control.isHscroll());
            ps.setBoolean(index++,control.isVscroll());
            ps.setBoolean(index++,control.isBorder());
            ps.setString(index++,control.getAlign());
            int result = ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            if(rs.next()){
                String primaryKey = rs.getString(1);
                // The generated id is stored on the control; text controls have no items, so
                // nothing else reads it within this class.
                control.setPrimaryKey(primaryKey);
            }
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    public int saveDatetime( Connection con, InputDatetime control ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // Ten placeholders after the null id, bound in column order below.
            String sql = "INSERT INTO datetime(id,customstrategyparamkey,height,width,enabled,visible,tooltip,value,format,border,style) VALUES(null,?,?,?,?,?,?,?,?,?,?)";
            ps = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            int index = 1;
            ps.setString(index++,control.getInputParam().getPrimaryKey());
            ps.setInt(index++,control.getHeight());
            ps.setInt(index++,control.getWidth());
            ps.setBoolean(index++,control.isEnabled());
            ps.setBoolean(index++,control.isVisible());
            ps.setString(index++,control.getTooltip());
            ps.setString(index++,control.getValue());
            // format and style are bound as text, and findDatetime reads them the same way.
            ps.setString(index++,control.getFormat());
            ps.setBoolean(index++,control.isBorder());
            ps.setString(index++,control.getStyle());
            int result = ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            if(rs.next()){
                String primaryKey = rs.getString(1);
                control.setPrimaryKey(primaryKey);
            }
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    public int saveBoolean( Connection con, InputBoolean control ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // Boolean controls store only the owning parameter, the state and the two text values.
            String sql = "INSERT INTO boolean(id,customstrategyparamkey,value,truevalue,falsevalue) VALUES(null,?,?,?,?)";
            ps = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            int index = 1;
            ps.setString(index++,control.getInputParam().getPrimaryKey());
            // The state is written with setBoolean from isValue, matching the getBoolean read in
            // findBoolean.
            ps.setBoolean(index++,control.isValue());
            ps.setString(index++,control.getTrueValue());
            ps.setString(index++,control.getFalseValue());
            int result = ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            if(rs.next()){
                String primaryKey = rs.getString(1);
                control.setPrimaryKey(primaryKey);
            }
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    public int saveDirection( Connection con, InputDirection control ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // Same shape as saveBoolean, with an int value.
            String sql = "INSERT INTO direction(id,customstrategyparamkey,value,longvalue,shortvalue) VALUES(null,?,?,?,?)";
            ps = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            int index = 1;
            ps.setString(index++,control.getInputParam().getPrimaryKey());
            // Bound as int; findDirection reads it back with getInt.
            ps.setInt(index++,control.getValue());
            ps.setString(index++,control.getLongValue());
            ps.setString(index++,control.getShortValue());
            int result = ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            if(rs.next()){
                String primaryKey = rs.getString(1);
                control.setPrimaryKey(primaryKey);
            }
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    public int saveOffset( Connection con, InputOffset control ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // Same shape as saveDirection, with openvalue and closevalue as the text columns.
            String sql = "INSERT INTO offset(id,customstrategyparamkey,value,openvalue,closevalue) VALUES(null,?,?,?,?)";
            ps = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            int index = 1;
            ps.setString(index++,control.getInputParam().getPrimaryKey());
            // Bound as int; findOffset reads it back with getInt.
            ps.setInt(index++,control.getValue());
            ps.setString(index++,control.getOpenValue());
            ps.setString(index++,control.getCloseValue());
            int result = ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            if(rs.next()){
                String primaryKey = rs.getString(1);
                control.setPrimaryKey(primaryKey);
            }
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    public int saveCycle( Connection con, InputCycle control ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // Only the owning parameter, a text value and the readonly flag are written.
            String sql = "INSERT INTO cycle(id,customstrategyparamkey,value,readonly) VALUES(null,?,?,?)";
            ps = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            int index = 1;
            ps.setString(index++,control.getInputParam().getPrimaryKey());
            // Bound as a string, matching findCycle, which reads this value with getString.
            ps.setString(index++,control.getValue());
            ps.setBoolean(index++,control.isReadonly());
            int result = ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            if(rs.next()){
                String primaryKey = rs.getString(1);
                control.setPrimaryKey(primaryKey);
            }
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    /**
     * Batch insert like saveInputItems; the generated ids are not read back. Each validator must
     * carry a saved input parameter, and findValidators does not set that link.
     */
    public int saveValidators( Connection con, List<InputValidator> list ){
        PreparedStatement ps = null;
        try{
            String sql = "INSERT INTO validator(id,customstrategyparamkey,type,message,shortCircuit,sequence,args) VALUES(null,?,?,?,?,?,?)";
            ps = con.prepareStatement(sql);
            for(InputValidator obj : list){
                int index = 1;
                // Fails, and is wrapped in DBException, when a validator has no input parameter
                // set.
                ps.setString(index++,obj.getInputParam().getPrimaryKey());
                ps.setString(index++,obj.getType());
                ps.setString(index++,obj.getMessage());
                ps.setBoolean(index++,obj.isShortCircuit());
                ps.setInt(index++,obj.getSequence());
                ps.setString(index++,obj.getArgs());
                ps.addBatch();
            }
            int[] arr = ps.executeBatch();
            // The per-entry counts from executeBatch are reduced by the inherited count helper.
            return count(arr);
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,null);
        }
    }

    /**
     * Inserts the parameters one at a time instead of batching them, because each row's generated
     * key is read right after its insert and written into that parameter; controls and validators
     * saved later bind that key.
     */
    public void saveInputParams( Connection con, Map<String,StrategyTemplate.InputParam> params ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            String sql = "insert into customstrategyparamin" +
                    "(customstrategyparamkey,key,label,inputtype,desc,sequence,updatable,type,each,strategytemplatekey)" +
                    " values(null,?,?,?,?,?,?,?,?,?)";
            ps = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            // Iterates the map's values in map order, so with a LinkedHashMap the rows go in
            // insertion order.
            for(StrategyTemplate.InputParam obj : params.values()){
                // Restarted for each parameter since the statement is rebound and executed once
                // per row.
                int index = 1;
                ps.setString(index++,obj.getKey());
                ps.setString(index++,obj.getLabel());
                ps.setString(index++,obj.getInputType());
                ps.setString(index++,obj.getDesc());
                ps.setInt(index++,obj.getSequence());
                ps.setBoolean(index++,obj.isUpdatable());
                ps.setString(index++,obj.getType());
                ps.setBoolean(index++,obj.isEach());
                // The template must already have its key, set by saveStrategyTemplate or
                // saveEncryptedStrategyTemplate.
                ps.setString(index++,obj.getStrategyTemplate().getPrimaryKey());
                ps.executeUpdate();
                // Read after every single insert, so the key matches the parameter just inserted.
                rs = ps.getGeneratedKeys();
                if(rs.next()){
                    String primaryKey = rs.getString(1);
                    // Overwrites any key the parameter carried before, such as one loaded from an
                    // earlier row.
                    obj.setPrimaryKey(primaryKey);
                }
            }

        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    /**
     * Inserts events one at a time so each event's generated id can be written back into it, the
     * same pattern as saveInputParams.
     */
    public void saveCustomEvents( Connection con, Map<String,CustomEvent> customEvents ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            String sql = "insert into customstrategyevent" +
                    "(id,key,name,label,desc,sequence,strategytemplatekey)" +
                    " values(null,?,?,?,?,?,?)";
            ps = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            for(CustomEvent obj : customEvents.values()){
                int index = 1;
                ps.setString(index++,obj.getKey());
                ps.setString(index++,obj.getName());
                // The label column is always written as null; CustomEvent's own fields are key,
                // name, desc and sequence.
                ps.setString(index++,null);//label
                ps.setString(index++,obj.getDesc());
                ps.setInt(index++,obj.getSequence());
                // Needs the owning template saved first so its primary key is set.
                ps.setString(index++,obj.getStrategyTemplate().getPrimaryKey());
                ps.executeUpdate();
                rs = ps.getGeneratedKeys();
                if(rs.next()){
                    String primaryKey = rs.getString(1);
                    // The event's primary key becomes the new row's id.
                    obj.setPrimaryKey(primaryKey);
                }
            }

        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    /**
     * Same per-row insert and key write-back as saveInputParams, for output parameters.
     */
    public void saveOutputParams( Connection con, Map<String, StrategyTemplate.OutputParam> params ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            String sql = "insert into customstrategyparamout" +
                    "(customstrategyparamkey,key,label,desc,sequence,method,type,strategytemplatekey)" +
                    " values(null,?,?,?,?,?,?,?)";
            ps = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            for(StrategyTemplate.OutputParam obj : params.values()){
                int index = 1;
                ps.setString(index++,obj.getKey());
                ps.setString(index++,obj.getLabel());
                ps.setString(index++,obj.getDesc());
                ps.setInt(index++,obj.getSequence());
                // method and type are bound as text; findOutputParams reads them back as strings.
                ps.setString(index++,obj.getMethod());
                ps.setString(index++,obj.getType());
                // The owning template must already be saved so that its key can be bound here.
                ps.setString(index++,obj.getStrategyTemplate().getPrimaryKey());
                ps.executeUpdate();
                rs = ps.getGeneratedKeys();
                if(rs.next()){
                    String primaryKey = rs.getString(1);
                    // The parameter's primary key becomes the new row's generated key.
                    obj.setPrimaryKey(primaryKey);
                }
            }

        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }


    /**
     * Differs from saveStrategyTemplate in the columns it writes: it includes encrypted and leaves
     * out outputmode and outputperiod. jarpath is bound as is, so a null stays null.
     */
    public void saveEncryptedStrategyTemplate( Connection con, StrategyTemplate strategyTemplate ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            String sql = "insert into strategytemplate(" +
                    "strategytemplatekey,type,name,interface,implementor,version,apptype,path,updatetime,desc,encrypted,jarpath,contractnumber,enable,creator" +
                    ") values(" +
                    "null,?,?,?,?,?,?,?,?,?,?,?,?,?,?" +
                    ")";
            // Generated keys are requested so the new template's key can be set on the object for
            // its params and events.
            ps = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            int index = 1;
            ps.setString(index++,strategyTemplate.getType());
            ps.setString(index++,strategyTemplate.getName());
            ps.setString(index++,strategyTemplate.getIface());
            ps.setString(index++,strategyTemplate.getImplementor());
            ps.setString(index++,strategyTemplate.getVersion());
            ps.setString(index++,strategyTemplate.getApptype());
            ps.setString(index++,strategyTemplate.getPath());
            // updatetime is bound from the object; this method does not fill it in.
            ps.setTimestamp(index++,strategyTemplate.getUpdateTime());
            ps.setString(index++,strategyTemplate.getDesc());
            ps.setBoolean(index++,strategyTemplate.isEncrypted());
            ps.setString(index++,strategyTemplate.getJarpath());
            ps.setInt(index++,strategyTemplate.getContractNumber());
            ps.setBoolean(index++,strategyTemplate.isEnable());
            // A template without a creator stores a null creator column, which the lookups then
            // map back to no creator.
            ps.setString(index++, strategyTemplate.getCreator()==null?null:strategyTemplate.getCreator().getPrimaryKey());
            ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            if(rs.next()){
                String primaryKey = rs.getString(1);
                // The params, output params and events saved next read this key through their
                // template link.
                strategyTemplate.setPrimaryKey(primaryKey);
            }
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    /**
     * Inserts a normal template with output mode and period; the encrypted column is not written
     * here.
     */
    public void saveStrategyTemplate( Connection con, StrategyTemplate strategyTemplate ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            String sql = "insert into strategytemplate(" +
                    "strategytemplatekey,type,name,interface,implementor,version,apptype,path,updatetime,desc,outputmode," +
                    "outputperiod,contractnumber,enable,creator,jarpath) values(" +
                    "null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" +
                    ")";
            ps = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            int index = 1;
            ps.setString(index++,strategyTemplate.getType());
            ps.setString(index++,strategyTemplate.getName());
            ps.setString(index++,strategyTemplate.getIface());
            ps.setString(index++,strategyTemplate.getImplementor());
            ps.setString(index++,strategyTemplate.getVersion());
            ps.setString(index++,strategyTemplate.getApptype());
            ps.setString(index++,strategyTemplate.getPath());
            ps.setTimestamp(index++,strategyTemplate.getUpdateTime());
            ps.setString(index++,strategyTemplate.getDesc());
            ps.setString(index++,strategyTemplate.getOutputMode());
            // The period is narrowed to int before binding. A long above the int range keeps only
            // its low 32 bits, for example 4294967297 becomes 1.
            ps.setInt(index++,new Long(strategyTemplate.getOutputPeriod()).intValue());
            ps.setInt(index++,strategyTemplate.getContractNumber());
            ps.setBoolean(index++,strategyTemplate.isEnable());
            // A template without a creator stores a null creator column.
            ps.setString(index++, strategyTemplate.getCreator()==null?null:strategyTemplate.getCreator().getPrimaryKey());
            // A null jarpath is stored as an empty string, mirroring the read in
            // findAllStrategyTemplates.
            ps.setString(index++,strategyTemplate.getJarpath()==null?"":strategyTemplate.getJarpath());
            ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            if(rs.next()){
                String primaryKey = rs.getString(1);
                // The new key is written back so that params, output params and events can bind it
                // as strategytemplatekey.
                strategyTemplate.setPrimaryKey(primaryKey);
            }
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,rs);
        }
    }

    /**
     * Deletes every item of one control, matched by both control type and control id, and returns
     * the number of rows removed.
     */
    public int removeInputItems( Connection con, String controlType, String controlId ){
        PreparedStatement ps = null;
        try{
            String sql = "DELETE FROM item WHERE controltype=? AND controlkey=?";
            ps = con.prepareStatement(sql);
            int index = 1;
            ps.setString(index++,controlType);
            // The id is parsed to a long before binding. Example: "42" binds 42; a null or
            // non-numeric id throws NumberFormatException, which the catch turns into DBException.
            ps.setLong(index++, Long.parseLong(controlId));
            int result = ps.executeUpdate();
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,null);
        }
    }

    /**
     * Deletes one combo row by its own id and returns the row count, 0 when no row has that id.
     */
    public int removeCombo( Connection con, String id ){
        PreparedStatement ps = null;
        try{
            String sql = "DELETE FROM combo WHERE id=?";
            ps = con.prepareStatement(sql);
            // Only the combo row goes; its items need a separate removeInputItems call with the
            // same id.
            ps.setString(1,id);
            int result = ps.executeUpdate();
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,null);
        }
    }

    /**
     * Deletes one radio row by id; the radio's items are removed only through removeInputItems.
     */
    public int removeRadio( Connection con, String id ){
        PreparedStatement ps = null;
        try{
            String sql = "DELETE FROM radio WHERE id=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,id);
            int result = ps.executeUpdate();
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,null);
        }
    }

    /**
     * Deletes one check row by id; the check's items are removed only through removeInputItems.
     */
    public int removeCheck( Connection con, String id ){
        PreparedStatement ps = null;
        try{
            String sql = "DELETE FROM check WHERE id=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,id);
            int result = ps.executeUpdate();
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,null);
        }
    }

    /**
     * Deletes one text control by id and returns the row count.
     */
    public int removeText( Connection con, String id ){
        PreparedStatement ps = null;
        try{
            String sql = "DELETE FROM text WHERE id=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,id);
            int result = ps.executeUpdate();
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,null);
        }
    }

    /**
     * Deletes one datetime control by id and returns the row count.
     */
    public int removeDatetime( Connection con, String id ){
        PreparedStatement ps = null;
        try{
            String sql = "DELETE FROM datetime WHERE id=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,id);
            int result = ps.executeUpdate();
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,null);
        }
    }

    /**
     * Deletes one boolean control by id and returns the row count.
     */
    public int removeBoolean( Connection con, String id ){
        PreparedStatement ps = null;
        try{
            String sql = "DELETE FROM boolean WHERE id=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,id);
            int result = ps.executeUpdate();
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,null);
        }
    }

    /**
     * Deletes one direction control by id and returns the row count.
     */
    public int removeDirection( Connection con, String id ){
        PreparedStatement ps = null;
        try{
            String sql = "DELETE FROM direction WHERE id=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,id);
            int result = ps.executeUpdate();
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,null);
        }
    }

    /**
     * Deletes one offset control by id and returns the row count.
     */
    public int removeOffset( Connection con, String id ){
        PreparedStatement ps = null;
        try{
            String sql = "DELETE FROM offset WHERE id=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,id);
            int result = ps.executeUpdate();
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,null);
        }
    }

    /**
     * Deletes one cycle control by id and returns the row count.
     */
    public int removeCycle( Connection con, String id ){
        PreparedStatement ps = null;
        try{
            String sql = "DELETE FROM cycle WHERE id=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,id);
            int result = ps.executeUpdate();
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,null);
        }
    }

    /**
     * Removes all validators of one parameter at once, matching saveValidators, which inserts a
     * whole list.
     */
    public int removeValidators( Connection con, String paramId ){
        PreparedStatement ps = null;
        try{
            String sql = "DELETE FROM validator WHERE customstrategyparamkey=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,paramId);
            int result = ps.executeUpdate();
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,null);
        }
    }

    /**
     * Deletes every input parameter row of a template; the controls and validators keyed by those
     * parameters are not touched here.
     */
    public int removeInputParams( Connection con, String strategyTemplateId ){
        PreparedStatement ps = null;
        try{
            String sql = "DELETE FROM customstrategyparamin WHERE strategytemplatekey=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,strategyTemplateId);
            int result = ps.executeUpdate();
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,null);
        }
    }

    /**
     * Deletes every output parameter row of a template and returns the count.
     */
    public int removeOutputParams( Connection con, String strategyTemplateId ){
        PreparedStatement ps = null;
        try{
            String sql = "DELETE FROM customstrategyparamout WHERE strategytemplatekey=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,strategyTemplateId);
            int result = ps.executeUpdate();
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,null);
        }
    }

    /**
     * Deletes every custom event row of a template and returns the count.
     */
    public int removeCustomEvents( Connection con, String strategyTemplateId ){
        PreparedStatement ps = null;
        try{
            String sql = "DELETE FROM customstrategyevent WHERE strategytemplatekey=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,strategyTemplateId);
            int result = ps.executeUpdate();
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,null);
        }
    }

    /**
     * Deletes only the template row; its parameters and events go through the remove methods
     * above.
     */
    public int removeStrategyTemplate( Connection con, String strategyTemplateKey ){
        PreparedStatement ps = null;
        try{
            String sql = "DELETE FROM strategytemplate WHERE strategytemplatekey=?";
            ps = con.prepareStatement(sql);
            ps.setString(1,strategyTemplateKey);
            int result = ps.executeUpdate();
            return result;
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,ps,null);
        }
    }

    /**
     * Empties every table this class writes, children first and then parents: items, then
     * controls, then validators, then params and events, and the templates last. The
     * decryptstrategy_user table is not touched; removeAllDecrypters clears it.
     */
    public void removeAllStrategyTemplates( Connection con ){
        try{
            // The first failing statement stops the sequence and earlier deletes are not undone
            // here; any rollback is up to the caller's connection handling.
            runUpdate(con,"delete from item");
            runUpdate(con,"delete from combo");
            runUpdate(con,"delete from radio");
            runUpdate(con,"delete from check");
            runUpdate(con,"delete from text");
            runUpdate(con,"delete from datetime");
            runUpdate(con,"delete from boolean");
            runUpdate(con,"delete from direction");
            runUpdate(con,"delete from offset");
            runUpdate(con,"delete from cycle");
            runUpdate(con,"delete from validator");
            runUpdate(con,"delete from customstrategyparamin");
            runUpdate(con,"delete from customstrategyparamout");
            runUpdate(con,"delete from customstrategyevent");
            runUpdate(con,"delete from strategytemplate");
        }catch(Throwable e){
            throw new DBException(e);
        }finally{
            close(null,null,null);
        }
    }

    /**
     * prepareStatement sits outside the try, so if it throws there is no statement to close; once
     * created, the statement is closed even when executeUpdate fails. SQLException propagates to
     * removeAllStrategyTemplates, which wraps it.
     */
    private void runUpdate( Connection con, String sql ) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        try{
            ps.executeUpdate();
        }finally{
            close(null,ps,null);
        }
    }

    /**
     * 更新策略模板
     * @param con 数据库连接
     * @param strategyTemplate 策略模板
     * @return SQL执行结果
     */
    public int updateStrategyTemplate( Connection con, StrategyTemplate strategyTemplate ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Rows are matched by name and version, not by primary key, so every row with that
            // pair is updated, and only these four columns change.
            String sql = "update strategytemplate set desc=?,outputmode=?,outputperiod=?,contractnumber=? " +
                    "where name=? and version=?";
            ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            int index = 1;
            ps.setString(index++, strategyTemplate.getDesc());
            ps.setString(index++, strategyTemplate.getOutputMode());
            // The cast narrows the period to int, as saveStrategyTemplate does, so values outside
            // the int range lose their high bits.
            ps.setInt(index++, (int)strategyTemplate.getOutputPeriod());
            ps.setInt(index++, strategyTemplate.getContractNumber());
            ps.setString(index++, strategyTemplate.getName());
            ps.setString(index++, strategyTemplate.getVersion());
            // Returns the number of matched rows, 0 when no template has that name and version.
            return ps.executeUpdate();
        }catch (Throwable e) {
            throw new DBException(e);
        } finally {
            close(null, ps, rs);
        }
    }

    /**
     * 保存表decryptstrategy_user的记录
     * @param con 数据库连接
     * @param strategyTemplateKey 策略模板主键
     * @param userKey 用户主键
     * @return SQL执行结果
     */
    public int savaStrategyTemplateDecryptedUser( Connection con, String strategyTemplateKey, String userKey ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Inserts one template and user pair as given; no generated key is read back.
            String sql = "insert into decryptstrategy_user(strategytemplatekey,userkey) values(?,?)";
            ps = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            int index = 1;
            ps.setString(index++,strategyTemplateKey);
            ps.setString(index++,userKey);
            // Returns the insert's row count.
            return ps.executeUpdate();
        }catch (Throwable e){
            throw new DBException(e);
        }finally {
            close(null,ps,rs);
        }
    }

    /**
     * 删除表decryptstrategy_user的全部记录
     * @param con 数据库连接
     * @return SQL执行结果
     */
    public int removeAllDecrypters( Connection con ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Empties the whole table for every template, not just one. The statement is held in
            // ps so the finally block closes it.
            ps = con.prepareStatement("truncate table decryptstrategy_user");
            // Per JDBC, executeUpdate returns 0 for statements that return nothing, so this count
            // need not equal the number of rows removed.
            return ps.executeUpdate();
        }catch (Throwable e){
            throw new DBException(e);
        }finally {
            close(null,ps,rs);
        }
    }

}
