/*
 * Builds district and school lists for a picker, limited to a given set of school ids (sl_id) and
 * read from the local greenDAO database through the application's DAO session.
 * initDbDistrictListWithSchoolList gets child districts of a parent from getDistrictList and, for
 * types 1 and 2, puts an "all" entry first. initDbSchoolListWithSchoolList asks
 * getDbAllCountyListWithSchoolList for the districts under a parent, collects their schools and
 * sorts them by name. The raw SQL conditions are built with placeholders and bound with addIds,
 * and the two must stay in step so that each "?" gets exactly one argument.
 */
package com.example.is.model;

import android.content.Context;

import com.example.is.ISApplication;
import com.example.is.R;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.bean.dbbean.DBDistrict;
import com.obvalia.base.bean.dbbean.DBSchool;
import com.obvalia.base.db.DistrictDao;
import com.obvalia.base.db.SchoolDao;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class SchoolModel implements ISchoolModel {

    /**
     * 从学校列表中获取DBDistrict列表
     * @param districtType
     * @return
     */
    public List<DBDistrict> initDbDistrictListWithSchoolList(Context context, DBDistrict parantDistrict, int forAllSelectReplaceType, int districtType, List<String> distinctCsIdList) {
        // Starts empty, so a parent without a dt_pid yields an empty list for type 0 and only the
        // "all" entry for types 1 and 2.
        List<DBDistrict> districtList = new ArrayList<DBDistrict>();
        // Child districts are looked up only when the parent's dt_pid is present and not empty.
        if (parantDistrict.getDt_pid() != null && !IsStringUtil.isEmpty(parantDistrict.getDt_pid())) {
            districtList = getDistrictList(context, parantDistrict, distinctCsIdList, districtType);
        }

        // The "all" entry reuses the parent's dt_id. When it is passed back as parantDistrict to
        // initDbSchoolListWithSchoolList, it matches the parent by id, and its name triggers the
        // extra query for schools placed directly on that district.
        DBDistrict allItem = new DBDistrict(parantDistrict.getDt_id(), context.getString(R.string.all), 0L, "");

        // Type 0 adds nothing, and types 1 and 2 insert the "all" entry at index 0 so it heads the
        // list. Any other value adds no entry.
        switch (districtType) {
            case 0:
                break;

            case 1:
                districtList.add(0, allItem);
                break;

            case 2:
                districtList.add(0, allItem);
                break;
        }
        return districtList;
    }

    /**
     * 根据学校列表获取对应的DBDistrict列表；类型0时向上查找学校所在的顶级区域
     *
     * @param parantDistrict
     * @param districtType
     * @param distinctCsIdList
     * @return
     */
    private List<DBDistrict> getDistrictList(Context context, DBDistrict parantDistrict, List<String> distinctCsIdList, int districtType) {
        List<DBDistrict> districtList = new ArrayList<DBDistrict>();
        String in = placeholders(distinctCsIdList);
        switch (districtType) {
            // Type 0: for each school, walk up from its district and keep the first district whose
            // dt_pid is "0". csIdList holds district ids already kept, so each top-level district
            // appears once.
            case 0:
                List<String> csIdList = new ArrayList<String>();
                List<DBSchool> dbSchoolList = ISApplication.getDaoSession(context).queryBuilder(DBSchool.class).where(SchoolDao.Properties.sl_id.in(distinctCsIdList)).distinct().list();
                if (dbSchoolList != null) {
                    for (int i = 0; i < dbSchoolList.size(); i++) {
                        String currentDistrictId = dbSchoolList.get(i).getCs_district();
                        // At most three lookups per school: the school's own district, its parent,
                        // then its grandparent. For example, school district C under B under
                        // top-level A records A on the third pass. A school with no "0" parent
                        // within those three lookups contributes nothing.
                        for (int j = 0; j < 3; j++) {
                            List<DBDistrict> listTemp = ISApplication.getDaoSession(context).queryBuilder(DBDistrict.class).where(DistrictDao.Properties.dt_id.eq(currentDistrictId)).orderAsc(DistrictDao.Properties.dt_order).list();
                            // If a lookup finds no district, currentDistrictId is unchanged and
                            // the remaining passes repeat the same query.
                            if (listTemp != null && listTemp.size() >= 1) {
                                if ("0".equals(listTemp.get(0).getDt_pid()) && !csIdList.contains(listTemp.get(0).getDt_id())) {
                                    csIdList.add(listTemp.get(0).getDt_id());
                                    districtList.add(listTemp.get(0));
                                    break;
                                }
                                currentDistrictId = listTemp.get(0).getDt_pid();
                            }
                        }
                    }
                }
                break;

            // Type 1: children of the parent that either are the district of one of the schools or
            // are the direct parent of such a district.
            case 1:
                String rawQueryString = "DT_pid = ? and (DT_id in (select distinct DT_pid from district where dt_id in " +
                        "(select distinct cs_district from school where sl_id in " + in + ")) or (DT_id in (select distinct DT_id from district where dt_id " +
                        "in (select distinct cs_district from school where sl_id in " + in + "))))";
                // Arguments follow the order of the "?" marks in the SQL: the parent id first,
                // then the school ids twice, once for each IN list.
                List<Object> args = new ArrayList<Object>();
                args.add(parantDistrict.getDt_id());
                addIds(args, distinctCsIdList);
                addIds(args, distinctCsIdList);
                districtList = ISApplication.getDaoSession(context).queryBuilder(DBDistrict.class)
                        .where(new WhereCondition.StringCondition(rawQueryString, args.toArray()))
                        .distinct()
                        .orderAsc(DistrictDao.Properties.dt_order).list();
                break;

            // Type 2: districts that hold one of the schools and are either direct children of the
            // parent or children of those children.
            case 2:
                String rawQueryString2 = "dt_id in (select distinct cs_district from school where sl_id in " + in + ") and (dt_pid in (select " +
                        "DT_id from District where DT_pid = ?) or DT_id in (select DT_id from District where DT_pid = ?))";
                // Here the school ids come first, then the parent id twice, matching the
                // placeholder order in rawQueryString2.
                List<Object> args2 = new ArrayList<Object>();
                addIds(args2, distinctCsIdList);
                args2.add(parantDistrict.getDt_id());
                args2.add(parantDistrict.getDt_id());
                districtList = ISApplication.getDaoSession(context).queryBuilder(DBDistrict.class).where(new WhereCondition.StringCondition(rawQueryString2, args2.toArray())).distinct().orderAsc(DistrictDao.Properties.dt_order).list();
                break;
        }
        return districtList;
    }

    /**
     * 从学校列表中获取所在区域下的DBSchool列表，并按名称排序
     *
     * @param parantDistrict
     * @param deltaLevel
     * @param pinyinType
     * @return
     */
    public List<DBSchool> initDbSchoolListWithSchoolList(Context context, DBDistrict parantDistrict, int deltaLevel, int pinyinType, List<String> distinctCsIdList) {
        List<DBSchool> schoolList = new ArrayList<DBSchool>();
        // deltaLevel sets how far below the parent districts are gathered. With 0 it also expands
        // each child one level down.
        List<DBDistrict> dbAllCountyList = getDbAllCountyListWithSchoolList(context, parantDistrict, deltaLevel, distinctCsIdList);

        // With no sub-districts found, the result holds only schools registered directly on the
        // parent that are in the id list.
        if (dbAllCountyList == null || dbAllCountyList.size() == 0) {
            schoolList = ISApplication.getDaoSession(context).queryBuilder(DBSchool.class).where(SchoolDao.Properties.cs_district.eq(parantDistrict.getDt_id()), SchoolDao.Properties.sl_id.in(distinctCsIdList)).list();
        } else {
            // One query per district, with results appended in district order. The sort below then
            // reorders them.
            for (int i = 0; i < dbAllCountyList.size(); i++) {
                schoolList.addAll(ISApplication.getDaoSession(context).queryBuilder(DBSchool.class).where(SchoolDao.Properties.cs_district.eq(dbAllCountyList.get(i).getDt_id()), SchoolDao.Properties.sl_id.in(distinctCsIdList)).list());
            }

            // When the parent's name equals the "all" string, schools registered directly on the
            // parent's id are added as well.
            if (context.getString(R.string.all).equals(parantDistrict.getDt_name())) {
                schoolList.addAll(ISApplication.getDaoSession(context).queryBuilder(DBSchool.class).where(SchoolDao.Properties.cs_district.eq(parantDistrict.getDt_id()), SchoolDao.Properties.sl_id.in(distinctCsIdList)).list());
            }
        }

        // Names starting with an ASCII letter sort before all others, because isEnglish returns
        // false for them. Within each group, or when either name is null or empty, the default
        // Collator decides.
        Collections.sort(schoolList, new Comparator<DBSchool>() {
            @Override
            public int compare(DBSchool o1, DBSchool o2) {
                String str01 = o1.getCs_name();
                String str02 = o2.getCs_name();

                if (str01 != null && str01.length() >= 1 && str02 != null && str02.length() >= 1) {
                    boolean isStr01English = isEnglish(str01.substring(0, 1));
                    boolean isStr02English = isEnglish(str02.substring(0, 1));

                    if (!isStr01English && isStr02English) {
                        return -1;
                    } else if (isStr01English && !isStr02English) {
                        return 1;
                    }
                }

                Collator c = Collator.getInstance();
                return c.compare(str01, str02);
            }
        });

        return schoolList;
    }

    /**
     * 从学校列表中获取学校所在的DBDistrict列表
     *
     * @param parantDistrict
     * @param deltaLevel
     * @return
     */
    private List<DBDistrict> getDbAllCountyListWithSchoolList(Context context, DBDistrict parantDistrict, int deltaLevel, List<String> distinctCsIdList) {
        List<DBDistrict> dbCountyList = new ArrayList<DBDistrict>();
        String in = placeholders(distinctCsIdList);

        // A null parent or parent id returns an empty list, which sends
        // initDbSchoolListWithSchoolList to its direct-parent query.
        if (parantDistrict != null && parantDistrict.getDt_id() != null) {
            // deltaLevel 0: find the parent's children that contain the schools (the same query as
            // type 1 above), then expand each one.
            if (deltaLevel == 0) {
                List<DBDistrict> districtListTemp = new ArrayList<DBDistrict>();
                String rawQueryString = "DT_pid = ? and (DT_id in (select distinct DT_pid from district where dt_id in " +
                        "(select distinct cs_district from school where sl_id in " + in + ")) or (DT_id in (select distinct DT_id from district where dt_id " +
                        "in (select distinct cs_district from school where sl_id in " + in + "))))";
                List<Object> args = new ArrayList<Object>();
                args.add(parantDistrict.getDt_id());
                addIds(args, distinctCsIdList);
                addIds(args, distinctCsIdList);
                districtListTemp = ISApplication.getDaoSession(context).queryBuilder(DBDistrict.class)
                        .where(new WhereCondition.StringCondition(rawQueryString, args.toArray()))
                        .distinct()
                        .orderAsc(DistrictDao.Properties.dt_order).list();
                if (districtListTemp != null && districtListTemp.size() != 0) {
                    for (int i = 0; i < districtListTemp.size(); i++) {
                        List<DBDistrict> dbCountyListForEach = new ArrayList<DBDistrict>();
                        // The recursive call uses deltaLevel 1, so recursion goes only one level
                        // deep.
                        dbCountyListForEach = getDbAllCountyListWithSchoolList(context, districtListTemp.get(i), 1, distinctCsIdList);
                        // If a child yields nothing, that child itself is appended so its own
                        // schools are still found.
                        if ((dbCountyListForEach != null && dbCountyListForEach.size() != 0) || districtListTemp.size() == 0) {
                            dbCountyList.addAll(dbCountyListForEach);
                        } else {
                            dbCountyList.add(districtListTemp.get(i));
                        }
                    }
                }
            } else if (deltaLevel == 1) {
                // deltaLevel 1: districts holding the schools that are direct children or
                // grandchildren of the parent, ordered by dt_order.
                String rawQueryString2 = "dt_id in (select distinct cs_district from school where sl_id in " + in + ") and (dt_pid in (select " +
                        "DT_id from District where DT_pid = ?) or DT_id in (select DT_id from District where DT_pid = ?))";
                List<Object> args2 = new ArrayList<Object>();
                addIds(args2, distinctCsIdList);
                args2.add(parantDistrict.getDt_id());
                args2.add(parantDistrict.getDt_id());
                dbCountyList = ISApplication.getDaoSession(context).queryBuilder(DBDistrict.class).where(new WhereCondition.StringCondition(rawQueryString2, args2.toArray())).distinct().orderAsc(DistrictDao.Properties.dt_order).list();
            } else {
                // Any other deltaLevel uses the parent itself as the only district.
                dbCountyList.add(parantDistrict);
            }
        }

        return dbCountyList;
    }

    /**
     * Builds the IN-list text with one "?" per value: 2 values give "(?,?)", and null or empty
     * gives "()".
     */
    private static String placeholders(List<String> values) {
        StringBuilder sb = new StringBuilder("(");
        int size = values == null ? 0 : values.size();
        for (int i = 0; i < size; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(")").toString();
    }

    /**
     * Appends the ids in list order, so each "?" from placeholders gets its value. A null list
     * adds nothing, matching the "()" text.
     */
    private static void addIds(List<Object> args, List<String> ids) {
        if (ids != null) {
            args.addAll(ids);
        }
    }

    // returns true when the first character is not an ASCII letter
    private boolean isEnglish(String str) {
        // Checks only the first character against 'A'–'Z' (65–90) and 'a'–'z' (97–122).
        if ((str.charAt(0) >= 65 && str.charAt(0) <= 90) || (str.charAt(0) >= 97 && str.charAt(0) <= 122)) {
            return false;
        }
        return true;
    }
}
