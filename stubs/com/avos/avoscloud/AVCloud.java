// Stand-in for the LeanCloud SDK (com.avos.avoscloud): the cloud functions as plain rules over the store, in memory.
package com.avos.avoscloud;

import android.util.Log;
import java.util.*;

public class AVCloud {
    @SuppressWarnings("unchecked")
    public static <T> void callFunctionInBackground(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        // Runs the named function locally as a fixed rule over the in-memory store; the LeanCloud
        // SDK instead calls a cloud function deployed on the LeanCloud server. Names without a
        // rule here fail with code 141.
        AVOSCloud.async(() -> (T) run(String.valueOf(name), params == null ? new HashMap<String, Object>() : params), callback::done);
    }

    private static Object run(String name, Map<String, ?> p) throws AVException {
        switch (name) {
            case "phoneInGroup":
                return AVOSCloud.find("GroupMember", "phone", p.get("phone")) != null;
            case "registerUser": {
                Object phone = p.get("username");
                String id = AVOSCloud.find("_User", "mobilePhoneNumber", phone);
                if (id == null) {
                    AVUser user = new AVUser();
                    user.put("username", phone);
                    user.put("mobilePhoneNumber", phone);
                    user.put("userType", p.get("userType"));
                    user.save();
                    id = user.objectId;
                }
                String code = String.valueOf(100000 + new Random().nextInt(900000));
                AVOSCloud.rows("_User").get(id).put("smsCode", code);
                Log.i("AVOSCloud", "SMS to " + phone + ": your code is " + code);
                return 0;
            }
            case "queryAllProblemType":
                return table("ProblemType");
            case "queryHomeMenu":
                return table("HomeMenu");
            case "isAllowSubmitProblem": {
                HashMap<String, Object> r = new HashMap<>();
                boolean ok = AVOSCloud.find("_User", "mobilePhoneNumber", p.get("username")) != null;
                r.put("status", ok ? 0 : 1);
                if (!ok) r.put("msg", "该用户不能提交问题");
                return r;
            }
            case "getNewDriverInGroup": {
                ArrayList<String> groups = new ArrayList<>();
                Map<String, Object> user = AVOSCloud.rows("_User").get(p.get("objectId"));
                Object phone = user == null ? null : user.get("mobilePhoneNumber");
                for (Map<String, Object> gm : AVOSCloud.rows("GroupMember").values())
                    if (phone != null && AVOSCloud.same(phone, gm.get("phone"))) groups.add(Objects.toString(gm.get("groupId"), null));
                return groups;
            }
            default:
                throw new AVException(141, "Cloud function not found: " + name);
        }
    }

    private static ArrayList<HashMap<String, String>> table(String cls) {
        ArrayList<HashMap<String, String>> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> row : AVOSCloud.rows(cls).entrySet()) {
            HashMap<String, String> m = new HashMap<>();
            m.put("objectId", row.getKey());
            for (Map.Entry<String, Object> f : row.getValue().entrySet()) m.put(f.getKey(), Objects.toString(f.getValue(), null));
            out.add(m);
        }
        return out;
    }
}
