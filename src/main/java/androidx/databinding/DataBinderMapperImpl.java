package androidx.databinding;

/**
 * The mapper DataBindingUtil creates by this fixed name. It joins the app's mapper, which in turn
 * brings in the base adapters' mapper through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new net.selvovex.relax.connecter.DataBinderMapperImpl());
    }
}
