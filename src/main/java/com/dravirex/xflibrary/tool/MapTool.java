/*
 * Static helpers for maps and lists of maps: lookups by field value, a dotted-path reader for
 * nested maps and lists, in-place key updates, and conversion between query strings and maps. The
 * methods share no state.
 */
package com.dravirex.xflibrary.tool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapTool {
    private MapTool() {
    }

    //通过字段值查找
    public static Map<String, Object> findByKey(List<Map<String, Object>> data, String key, Object val) {
        Map<String, Object> grid;
        for (int i = 0; i < data.size(); i++) {
            grid = data.get(i);
            // Compares string forms, so 1 and "1" match, and a null val matches a missing key
            // since both become "null".
            if (("" + val).equals(grid.get(key) + "")) return grid;
        }
        return null;
    }

    /**
     * 解析Url类型的string,并转为Map
     * @param url string
     * @return map
     */
    public static Map<String, String> analysisByUrl(String url){
        Map<String,String> map=new HashMap<>();
        if(url.indexOf("?")!=-1){
            // Only the parts before and after the first "?" are used. Example: "a.com?x=1&y" gives
            // httpUrl "a.com", x "1" and y "".
            String httpUrl=url.split("[?]")[0];
            map.put("httpUrl",httpUrl);
            String httpParam=url.split("[?]")[1];
            if(url.indexOf("&")!=-1){
                String[] paramsList=httpParam.split("&");
                for(int i=0;i<paramsList.length;i++){
                    String[] params=paramsList[i].split("=");
                    map.put(params[0],params.length>1?params[1]:"");
                }
                return map;
            }else{
                String[] params=httpParam.split("=");
                map.put(params[0],params.length>1?params[1]:"");
            }
        }else{
            map.put("httpUrl",url);
        }
        return map;
    }

    //新建map属性值，如果已经存在该属性，则不增加
    public static void addAttr(List<Map<String, Object>> data, String key, Object value) {
        for (Map<String, Object> grid : data) {
            // Keys mapped to null are overwritten as well as absent ones.
            if (grid.get(key) == null) grid.put(key, value);
        }
    }
    public static Object getVal(Map<String, Object> map, String key) {
        Object obj = map;
        // A null or empty key skips path parsing and is looked up directly.
        if (key == null || "".equals(key)) return map.get(key);
        // Example: "user.tags[2]" reads map "user", then its list "tags", then index 2; a segment
        // that is not a map or list throws ClassCastException.
        String[] keys = key.split("[.]");
        for (String k : keys) {
            if (k.contains("[") && k.contains("]")) {
                String listKey = k.substring(0, k.indexOf("["));
                int location = Integer.parseInt(k.substring(k.indexOf("[") + 1, k.indexOf("]")));
                Object result = ((Map) obj).get(listKey);
                obj = ((List) result).get(location);
            } else obj = ((Map) obj).get(k);
        }
        return obj;
    }

    public static void replace(Map oldMap, Map newMap) {
        if (oldMap == null) {
            oldMap = new HashMap<>();
        }
        Set keySet = newMap.keySet();
        for (Object object : keySet) {
            // Only keys already present in oldMap are updated; extra keys in newMap are ignored.
            if (oldMap.containsKey(object)){
                oldMap.put(object, newMap.get(object));
            }
        }
    }


    public static <K, V> int findIndexByKey(List<Map<K, V>> data, K key, V val) {
        Map<K, V> grid;
        for (int i = 0; i < data.size(); i++) {
            grid = data.get(i);
            // Uses val.equals, so unlike findByKey the types must match: 1 does not equal "1".
            if (val.equals(grid.get(key))) return i;
        }
        return -1;
    }

    public static <K, V> Map<K, V> findMapByKey(List<Map<K, V>> data, K key, V val) {
        Map<K, V> grid;
        for (int i = 0; i < data.size(); i++) {
            grid = data.get(i);
            if (val.equals(grid.get(key))) return grid;
        }
        return null;
    }

    public static String mapChangeUrlParam(Map<String, Object> map) {
        // Otherwise yields "?a=1&b=2", in map iteration order, with values written by toString and
        // not URL-encoded.
        if (map == null || map.size() == 0) return "";
        StringBuffer url = new StringBuffer();
        url.append("?");
        Set<Map.Entry<String, Object>> set = map.entrySet();
        for (Iterator<Map.Entry<String, Object>> it = set.iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> entry = it.next();
            url.append(entry.getKey());
            url.append("=");
            url.append(entry.getValue());
            if (it.hasNext()) url.append("&");
        }
        return url.toString();
    }
}
