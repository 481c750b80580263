/*
 * Supplies fixed in-memory lists for screens: status filter options, placeholder companies and
 * drawback rows, plus a reader that loads an asset file as one string. Nothing here uses the
 * network, and each call builds a fresh list that callers may modify.
 */
package cn.dalrelix.taxrefund.utils;

import android.content.Context;
import android.content.res.AssetManager;

import cn.dalrelix.taxrefund.base.STATUS;
import cn.dalrelix.taxrefund.home.entities.CompanyEntity;
import cn.dalrelix.taxrefund.home.entities.DrawbackEntity;
import cn.dalrelix.taxrefund.home.entities.StatusEntity;
import cn.dalrelix.taxrefund.mine.entities.CashOrderEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TestUtil {

    /**
     * Always returns an empty, mutable list.
     */
    public static List<CashOrderEntity> getCashOrderEntities(){
        List<CashOrderEntity> data = new ArrayList<>();
        return data;
    }

    public static List<StatusEntity> getStatusEntities(){
        List<StatusEntity> data = new ArrayList<>();
        data.add(new StatusEntity(STATUS.ALL_INVOICE, "所有"));
        data.add(new StatusEntity(STATUS.NOT_APPROVED, "未审核"));
        data.add(new StatusEntity(STATUS.APPROVED, "已审核"));
        return data;
    }

    public static List<StatusEntity> getOrderStatus(){
        List<StatusEntity> data = new ArrayList<>();
        // Filter options appear in this order, each built from a STATUS.Order entry's VALUE and
        // NAME pair.
        data.add(new StatusEntity(STATUS.Order.ALL.VALUE, STATUS.Order.ALL.NAME));
        data.add(new StatusEntity(STATUS.Order.RECEIVING.VALUE, STATUS.Order.RECEIVING.NAME));
        data.add(new StatusEntity(STATUS.Order.RECEIVED.VALUE, STATUS.Order.RECEIVED.NAME));
        data.add(new StatusEntity(STATUS.Order.REFUNDING.VALUE, STATUS.Order.REFUNDING.NAME));
        data.add(new StatusEntity(STATUS.Order.REFUNDED.VALUE, STATUS.Order.REFUNDED.NAME));

        return data;
    }

    public static List<CompanyEntity> getCompanyEntities(){
        List<CompanyEntity> data = new ArrayList<>();
        // Fifteen default-constructed entries give a list of fixed length, with no fields set
        // here.
        for(int i = 0; i < 15; i++){
            CompanyEntity item = new CompanyEntity();
            data.add(item);
        }
        return data;
    }

    public static List<DrawbackEntity> getDrawbackEntities(){
        List<DrawbackEntity> data = new ArrayList<>();
        data.add(new DrawbackEntity("公司A", "流水号20171206150814", 5, 10205.57f, 0));
        data.add(new DrawbackEntity("大润发", "流水号20171203130834", 2, 9242.33f, 1));
        data.add(new DrawbackEntity("永辉超市", "流水号20171202190814", 6, 20224.45f, 1));
        return data;
    }

    public static List<DrawbackEntity> getConfirmDrawbackEntities(){
        List<DrawbackEntity> data = new ArrayList<>();
        data.add(new DrawbackEntity("公司A", "流水号20171206150814", 5, 10205.57f, 0));
        // The same row is added twice, so the list holds two identical entries.
        data.add(new DrawbackEntity("公司A", "流水号20171206150814", 5, 10205.57f, 0));
        return data;
    }

    /**
     * A missing asset makes assetManager.open throw IOException, which propagates to the caller.
     */
    public static String getJsonStr(String name, Context context) throws IOException {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        //获取assets资源管理器
        AssetManager assetManager = context.getAssets();
        //通过管理器打开文件并读取，读完或出错都关闭
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(name)))) {
            String line;
            // readLine strips line terminators and nothing is put back, so lines are joined with
            // no separator. This suits JSON, where newlines are only whitespace.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        }
        return stringBuilder.toString();
    }

}
